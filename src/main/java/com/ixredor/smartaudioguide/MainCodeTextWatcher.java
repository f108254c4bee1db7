package com.ixredor.smartaudioguide;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the codes that the pen types into the main screen's et_code to its CodeManager, as
 * CodeTextWatcher does on the video screen.
 */
final class MainCodeTextWatcher implements TextWatcher {

	final MainActivity activity;

	MainCodeTextWatcher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The parsing rules are those of CodeTextWatcher.takeCode. Only the target differs: this
		// screen's playerManager instead of the video screen's playbackQueue.
		CodeTextWatcher.takeCode(s, activity.playerManager);
	}

}
