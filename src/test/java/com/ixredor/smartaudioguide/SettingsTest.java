/*
 * Drives the settings screens under Robolectric. Each test resets the app through TestHost, starts
 * the main screen and opens settings by clicking its button, then taps a list row and builds the
 * next screen from the intent that tap started. The background test picks grid cells, answers the
 * confirmation dialog, then pauses and resumes the main screen so it shows the choice; the About
 * test checks where the intent points and what text the screen shows.
 */
package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings list, the background grid and the About screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// Taking this start off the queue here lets openSettings read the settings intent as the
		// next started activity.
		shadowOf(main).getNextStartedActivityForResult(); // the Bluetooth prompt
	}

	private SettingActivity openSettings() {
		main.findViewById(R.id.btn_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private Intent tapItem(SettingActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.lv_list);
		shadowOf(list).performItemClick(position);
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Gives the resource id the container's background was loaded from, so it can be compared with
	 * R.drawable ids.
	 */
	private int background() {
		return shadowOf(main.findViewById(R.id.container).getBackground()).getCreatedFromResId();
	}

	@Test
	public void chosenBackgroundShowsOnMainScreen() {
		Intent intent = tapItem(openSettings(), 0);
		SettingBgActivity grid = Robolectric.buildActivity(SettingBgActivity.class, intent).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// The grid offers exactly four background cells.
		assertEquals(4, cells.getAdapter().getCount());

		shadowOf(cells).performItemClick(1);
		// Even the negative button keeps the chosen cell, as the bg1 check below shows; closing of
		// the grid is checked only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work the dialog click posted to the main thread before the main screen is checked.
		ShadowLooper.idleMainLooper();
		// The main screen applies the stored background only when it comes back to the front,
		// hence the pause and resume.
		mainController.pause().resume();
		assertEquals(R.drawable.bg1, background());

		shadowOf(cells).performItemClick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(grid.isFinishing());
		mainController.pause().resume();
		assertEquals(R.drawable.bg3, background());
	}

	@Test
	public void aboutOpensItsScreen() {
		Intent intent = tapItem(openSettings(), 1);
		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, intent).setup().get();
		// Row 1 must target the About activity by class name, and that screen's first content view
		// must show the about string.
		assertEquals(SettingAboutActivity.class.getName(), intent.getComponent().getClassName());
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		assertEquals(about.getString(R.string.about), ((TextView) content.getChildAt(0)).getText().toString());
	}
}
