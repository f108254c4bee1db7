package com.ixredor.smartaudioguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops playback on the main screen when the home key closes the system dialogs.
 */
final class MainCloseReceiver extends BroadcastReceiver {

	final MainActivity activity;

	MainCloseReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is the same home-key test the video screen uses, so both screens stop on the same
		// broadcasts.
		if (CloseDialogsReceiver.isHomeKey(intent)) {
			activity.stopPlayback();
		}
	}

}
