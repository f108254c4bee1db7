/*
 * Handles MainActivity messages. For what 1 it takes a code from obj, saves it as
 * current_book_code, hides infoText and passes the code to the player manager. Other message kinds
 * are ignored.
 */
package com.ixredor.smartaudioguide;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixredor.smartaudioguide.c.Preferences;

final class MainHandler extends Handler {

	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// obj must be an Integer: any other type throws ClassCastException, and null throws
			// NullPointerException on unboxing.
			int code = (Integer) msg.obj;
			Preferences.saveInt(activity, "current_book_code", code);
			activity.infoText.setVisibility(View.INVISIBLE);
			activity.playerManager.handleCode(code);
			break;
		}
	}

}
