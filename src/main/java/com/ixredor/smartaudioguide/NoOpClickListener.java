/*
 * A button given this listener does nothing of its own, so the dialog's standard handling of the
 * click, such as dismissing, is the only effect.
 */
package com.ixredor.smartaudioguide;

import android.content.DialogInterface;

// 自定义的对话框的无操作的按钮的点击的监听器
final class NoOpClickListener implements DialogInterface.OnClickListener {

	final DownloadFileActivity activity;

	NoOpClickListener(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
