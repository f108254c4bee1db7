/*
 * About screen that only inflates its layout and has no logic of its own.
 */
package com.ixredor.smartaudioguide;

import android.os.Bundle;

public class SettingAboutActivity extends android.app.Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
	}
}
