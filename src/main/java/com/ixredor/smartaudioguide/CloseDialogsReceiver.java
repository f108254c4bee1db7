/*
 * Stops the video screen's playback only for a close-system-dialogs broadcast whose reason is
 * homekey; the main screen's receiver shares isHomeKey.
 */
package com.ixredor.smartaudioguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the video when the home key closes the system dialogs.
 */
final class CloseDialogsReceiver extends BroadcastReceiver {

	final MP4Activity activity;

	CloseDialogsReceiver(MP4Activity activity) {
		this.activity = activity;
	}

	static boolean isHomeKey(Intent intent) {
		// Calling equals on the constant and the literal makes a missing action or reason give
		// false.
		return Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isHomeKey(intent)) {
			activity.stopPlayback();
		}
	}

}
