package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixredor.smartaudioguide.b.CodeManager;
import com.ixredor.smartaudioguide.b.MediaManager;
import com.ixredor.smartaudioguide.sqlite.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: a fresh process for each test (the app's singletons are
 * process-wide), media that plays for 3 min 20 s, and book files on the card.
 */
final class TestHost {

	/**
	 * 200000 ms is 3 min 20 s, shown as "03:20".
	 */
	static final int MEDIA_LENGTH = 200000;

	private TestHost() {
	}

	/** Starts the app as a new process would, and returns its context. */
	static Context start() throws Exception {
		// The old connection is closed before onCreate opens a new one.
		if (MyApplication.database != null) {
			MyApplication.database.close();
		}
		for (Class<?> type : new Class<?>[] { CodeManager.class, MediaManager.class,
				DatabaseHelper.class }) {
			// Clearing each static "instance" makes the next use build a fresh singleton.
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		// Every source reports 200000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_LENGTH, 0));
		return app;
	}

	/** Writes the book's files into Books/<id>/, each holding its own name. */
	static File book(Context context, int id, String list, String... names) throws IOException {
		File dir = new File(context.getExternalFilesDir("Books"), String.valueOf(id));
		// The result of mkdirs is ignored, so an existing folder is reused.
		dir.mkdirs();
		write(new File(dir, "list.txt"), list);
		for (String name : names) {
			write(new File(dir, name), name);
		}
		return dir;
	}

	static void write(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper until the app's worker threads have brought about the condition. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 1000 rounds of 10 ms, about 10 s, and then fails on the assert. Each
		// round runs what the workers posted to the main looper.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
