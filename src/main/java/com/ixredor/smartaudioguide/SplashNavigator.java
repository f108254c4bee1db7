/*
 * Runnable that opens MainActivity and finishes the splash screen, so pressing Back does not
 * return to the splash.
 */
package com.ixredor.smartaudioguide;

import android.content.Intent;

class SplashNavigator implements Runnable {

	final SplashActivity activity;
	
	SplashNavigator(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
