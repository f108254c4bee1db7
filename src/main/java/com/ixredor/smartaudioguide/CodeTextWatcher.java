package com.ixredor.smartaudioguide;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixredor.smartaudioguide.b.CodeManager;
import com.ixredor.smartaudioguide.c.AppLog;

/**
 * The pen types a code as digits and a line end into et_code. A finished line is cleared from the
 * field and, when it is a number, handed to the screen's CodeManager.
 */
final class CodeTextWatcher implements TextWatcher {

	final MP4Activity activity;

	CodeTextWatcher(MP4Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only the text before the first line end is parsed, and everything after it is dropped by the
	 * clear. For example "12\n" gives 12 and " 7 \n" gives 7, while "12a\n" or a number past the
	 * int range is logged and discarded.
	 */
	static void takeCode(Editable text, CodeManager codeManager) {
		String typed = text.toString();
		int end = typed.indexOf('\n');
		if (end < 0) {
			return;
		}
		// Clearing edits the field, so afterTextChanged runs again on the empty text and returns
		// at the line-end check. Clearing before parsing removes a bad line as well.
		text.clear();
		try {
			codeManager.handleCode(Integer.parseInt(typed.substring(0, end).trim()));
		} catch (NumberFormatException e) {
			AppLog.debug("CodeTextWatcher", "Not a code: " + typed);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		takeCode(s, activity.playbackQueue);
	}

}
