/*
 * Exercises the video screen. setUp writes two books onto the card, makes 60002 the current book,
 * starts the main screen and types code 110, which makes the main screen start the video screen
 * for a result. It then builds that screen from the captured intent and fires surfaceCreated on
 * the surface's callbacks so that playback starts. The tests type codes on the video screen and
 * read the result it closes with, pass that result back to the main screen, or drive seek codes,
 * idle timers, a home-key broadcast and the Bluetooth prompt.
 */
package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ixredor.smartaudioguide.c.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The video screen, opened from the main screen by a type4 code.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * Tab-separated code and file pairs for book 60002: 102 names two files joined by a slash, 103
	 * names a file that is never written, and 60005 is also the id of the second book.
	 */
	private static final String LIST = "60002\tintro.type3\n" + "100\ta.type1\n" + "101\tb.type3\n"
			+ "102\ta.type1/b.type3\n" + "103\tgone.type3\n" + "110\tv.type4\n" + "111\tw.type4\n"
			+ "60005\t选书码\n";

	private Context context;
	private File book;
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private ShadowActivity.IntentForResult mainPrompt;
	private ShadowActivity.IntentForResult opened;
	private ActivityController<MP4Activity> videoController;
	private MP4Activity video;

	@Before
	public void setUp() throws Exception {
		context = TestHost.start();
		book = TestHost.book(context, 60002, LIST, "a.type1", "b.type3", "v.type4", "w.type4");
		// A second book with an empty list, so that 60005 exists as a book on the card.
		TestHost.book(context, 60005, "", "x.type3");
		DownloadFileActivity.switchBook(context, 60002);
		Preferences.saveInt(context, "current_book_code", 60002);
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// Kept so that declinedBluetoothIsNotAskedAgain can answer the main screen's own prompt.
		mainPrompt = shadowOf(main).getNextStartedActivityForResult();
		// A code followed by a newline is submitted as if typed; 110 maps to v.type4, which opens
		// the video screen.
		main.codeInput.append("110\n");
		opened = shadowOf(main).getNextStartedActivityForResult();
		// Paused as the video screen comes to the front, so that returnToMain can resume it.
		mainController.pause();
		videoController = Robolectric.buildActivity(MP4Activity.class, opened.intent).setup();
		video = videoController.get();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.sfv_video);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Looping over a copy means a callback that adds or removes callbacks cannot disturb the
		// iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/**
	 * Fails unless the video player is running, then gives the source it was given.
	 */
	private DataSource playing() {
		assertTrue(video.videoPlayer.isPlaying());
		return shadowOf(video.videoPlayer.getPlayer()).getDataSource();
	}

	/**
	 * The player is expected to hold the file's absolute path inside the book directory.
	 */
	private DataSource file(String name) {
		return DataSource.toDataSource(new File(book, name).getAbsolutePath());
	}

	/** Types the code on the video screen and returns the result it closed with. */
	private Intent handBack(String code) {
		// The trailing newline submits the code; the screen must close at once with RESULT_OK.
		video.codeEdit.append(code + "\n");
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		return shadowOf(video).getResultIntent();
	}

	private void returnToMain(Intent result) {
		videoController.pause();
		// The result is delivered under the same intent the main screen started, and the resume
		// lets it act on the result.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
		mainController.resume();
	}

	@Test
	public void videoCodeOpensVideoScreenWhichPlays() {
		// The main screen starts the video screen with request code 1.
		assertEquals(1, opened.requestCode);
		assertEquals(file("v.type4"), playing());
		assertEquals(View.VISIBLE, video.pauseButton.getVisibility());
		MediaPlayer player = video.videoPlayer.getPlayer();
		video.findViewById(R.id.buttonPause).performClick();
		assertFalse(player.isPlaying());
		video.findViewById(R.id.buttonPlay).performClick();
		assertTrue(player.isPlaying());
		// Tapping the content area hides the progress bar.
		video.findViewById(R.id.rl_content).performClick();
		assertEquals(View.GONE, video.progressLayout.getVisibility());
		video.findViewById(R.id.buttonStop).performClick();
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
	}

	@Test
	public void imageCodeIsShownOnMainScreen() {
		Intent result = handBack("100");
		returnToMain(result);
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
	}

	@Test
	public void mp3CodeIsPlayedOnMainScreen() {
		Intent result = handBack("101");
		returnToMain(result);
		assertEquals(file("b.type3"), shadowOf(main.mediaManager.getPlayer()).getDataSource());
	}

	@Test
	public void resultTypeForEachKind() {
		// Each pair is a typed code and the type extra expected back; 60009 is not in the list,
		// and 60005 is the second book's id.
		String[][] cases = { { "100", "2" }, { "101", "1" }, { "102", "3" }, { "103", "4" },
				{ "60009", "5" }, { "60005", "6" } };
		for (String[] c : cases) {
			// Each handBack finishes the video screen, so every case needs a freshly built one.
			setUpQuietly();
			// The code is the assertion message, so a failure names the case.
			assertEquals(c[0], Integer.parseInt(c[1]), handBack(c[0]).getIntExtra("type", 0));
		}
	}

	private void setUpQuietly() {
		try {
			setUp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void videoCodePlaysInPlaceAndLastItemCloses() {
		video.codeEdit.append("111\n");
		assertFalse(video.isFinishing());
		assertEquals(file("w.type4"), playing());
		// Idling for the full 200000 ms media length lets w.type4 end; with nothing queued after
		// it, the screen closes.
		ShadowLooper.idleMainLooper(TestHost.MEDIA_LENGTH, TimeUnit.MILLISECONDS);
		assertTrue(video.isFinishing());
	}

	@Test
	public void seekCodesMoveFiveSecondsAndShowTheTime() {
		// From 10000 ms, code 65028 moves forward 5000 to 15000, shown as 00:15; from 3000 ms,
		// 65029 would reach -2000, and the position stops at 0.
		video.videoPlayer.getPlayer().seekTo(10000);
		ShadowLooper.idleMainLooper();
		video.playbackQueue.handleCode(65028);
		ShadowLooper.idleMainLooper();
		assertEquals(15000, video.videoPlayer.getPlayer().getCurrentPosition());
		assertEquals("00:15", ((TextView) video.findViewById(R.id.textViewCurTime)).getText().toString());
		video.videoPlayer.getPlayer().seekTo(3000);
		ShadowLooper.idleMainLooper();
		video.playbackQueue.handleCode(65029);
		ShadowLooper.idleMainLooper();
		assertEquals(0, video.videoPlayer.getPlayer().getCurrentPosition());
	}

	@Test
	public void homeKeyStopsAndIdlePromptPlays() {
		List<ShadowMediaPlayer> created = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
		video.findViewById(R.id.buttonPause).performClick();
		// After 180 s paused, exactly one new player has been created and is playing the idle
		// prompt; after a further 200000 ms it has reached END.
		ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
		assertEquals(1, created.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, created.get(0).getState());
		ShadowLooper.idleMainLooper(TestHost.MEDIA_LENGTH, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());

		// A close-system-dialogs broadcast with reason homekey must close the screen.
		video.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertTrue(video.isFinishing());
	}

	@Test
	public void declinedBluetoothIsNotAskedAgain() {
		// Cancelling the video screen's prompt means resuming does not ask again; the same is then
		// checked for the main screen.
		ShadowActivity.IntentForResult asked = shadowOf(video).getNextStartedActivityForResult();
		videoController.pause();
		shadowOf(video).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		videoController.resume();
		assertNull(shadowOf(video).getNextStartedActivityForResult());
		shadowOf(main).receiveResult(mainPrompt.intent, Activity.RESULT_CANCELED, null);
		mainController.resume();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void videoIsFittedInsideTheScreen() {
		String[] size = new String[1];
		// This holder records only the last size passed to setFixedSize, as width x height.
		SurfaceHolder recording = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public void setFixedSize(int width, int height) {
				size[0] = width + "x" + height;
			}
		};
		// The view's shape, 2:1, scaled up to the screen's width.
		ReflectionHelpers.setField(video, "videoHolder", recording);
		int width = video.getResources().getDisplayMetrics().widthPixels;
		// For example, a 480-pixel-wide screen lays the view out at 240x120, and the holder must
		// get 480x240.
		video.findViewById(R.id.sfv_video).layout(0, 0, width / 2, width / 4);
		video.updateVideoSize();
		assertEquals(width + "x" + width / 2, size[0]);

		// The video's own size, 4:3, fitted into 1280x720 once.
		MediaPlayer player = video.videoPlayer.getPlayer();
		// Caps the fit at 1280x720: a 640x480 video scaled to the 720 height gives 720 x 4/3 =
		// 960, so 960x720; a later 100x100 event leaves that size as it is.
		video.videoPlayer.setSurfaceHolder(recording);
		video.videoPlayer.setVideoWidth(1280);
		video.videoPlayer.setVideoHeight(720);
		MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player,
				"mOnVideoSizeChangedListener");
		listener.onVideoSizeChanged(player, 640, 480);
		assertEquals("960x720", size[0]);
		listener.onVideoSizeChanged(player, 100, 100);
		assertEquals("960x720", size[0]);
	}
}
