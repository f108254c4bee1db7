/*
 * Content observer that runs on the activity's handler. On each change it queries DownloadManager
 * for the activity's download and posts message 4 with the bytes downloaded, the total bytes and
 * the status.
 */
package com.ixredor.smartaudioguide;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * 自定义的下载进度监听器
 */
final class DownloadProgressObserver extends ContentObserver {

	final DownloadFileActivity activity;

	public DownloadProgressObserver(DownloadFileActivity activity) {
		super(activity.handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (activity.downloadId != 0) {
			// These defaults (-1 bytes, status 0) are sent when no row comes back, so a message is
			// posted even then.
			int[] bytesAndStatus = { -1, -1, 0 };
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(activity.downloadId);
			Cursor c = null;
			try {
				c = activity.downloadManager.query(query);
				if (c != null && c.moveToFirst()) {
					bytesAndStatus[0] = c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					bytesAndStatus[1] = c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					bytesAndStatus[2] = c
							.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (activity.handler != null) {
				// The byte counts travel in arg1 and arg2, while the status goes in obj as a boxed
				// Integer.
				activity.handler.sendMessage(activity.handler
						.obtainMessage(4, bytesAndStatus[0],
								bytesAndStatus[1], bytesAndStatus[2]));
			}
		}
	}
}
