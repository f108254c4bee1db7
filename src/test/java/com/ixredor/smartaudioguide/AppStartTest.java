/*
 * Resolves the launcher activity from the manifest and checks the start-up chain. The splash
 * starts the main screen after its delay and finishes itself. The main screen comes up with bg1 as
 * its background, its playerManager set, and the mapping table ready for queries.
 */
package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host: the manifest's launcher activity, the splash, then the main screen.
 * README names this as the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherShowsSplashThenMainScreen() throws Exception {
		Context context = TestHost.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class
				.forName(launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());

		// The splash posts its navigation 2000 ms after create, so idling the main looper for
		// three seconds runs that task.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main screen is built from the very intent the splash sent, so it must start from
		// whatever that intent carries.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(R.drawable.bg1, shadowOf(main.findViewById(R.id.container).getBackground())
				.getCreatedFromResId());
		// The CodeManager that the code watcher feeds must exist as soon as setup ends.
		assertNotNull(main.playerManager);
		// The database is open with its table made.
		assertEquals(0, new CodeMappingDao().select(new String[] { "1" }).size());
	}
}
