/*
 * Zip progress listener that relays each onProgress call from BookDownloadTask's unzip to the
 * activity's handler as message 5, with arg in arg1 and type in arg2. Calls are dropped while the
 * handler is null.
 */
package com.ixredor.smartaudioguide;

import com.ixredor.smartaudioguide.a.ZipProgressListener;

final class DownloadProgressReporter implements ZipProgressListener {

	final BookDownloadTask downloadTask;

	DownloadProgressReporter(BookDownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}

	@Override
	public void onProgress(int arg, int type) {
		if (downloadTask.activity.handler != null) {
			downloadTask.activity.handler.sendMessage(downloadTask.activity.handler
					.obtainMessage(5, arg, type));
		}
	}

}
