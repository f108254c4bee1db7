/*
 * Dialog button handler that finishes the activity. It first removes the activity's
 * DownloadManager download when downloadId is nonzero, since zero means nothing was queued.
 */
package com.ixredor.smartaudioguide;

import android.content.DialogInterface;

/**
 * 自定义的取消下载监听器
 */
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {

	final DownloadFileActivity activity;

	CancelDownloadClickListener(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.downloadId != 0) {
			activity.downloadManager.remove(activity.downloadId);
		}
		activity.finish();
	}

}
