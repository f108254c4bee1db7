package com.ixredor.smartaudioguide;

import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher screen; SplashNavigator moves on to MainActivity after a short delay.
 */
public class SplashActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The delay is in milliseconds. A Handler made in onCreate posts to the main thread's
		// looper.
		new Handler().postDelayed(new SplashNavigator(this), 2000);
	}
}
