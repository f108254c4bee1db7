/*
 * Main-thread message handler that turns download and unzip events into screen updates on
 * DownloadFileActivity. The message id selects the step: 3 starts a download, 4 reports download
 * progress and status, 5 reports unzip progress, 6 reports that the book is set up, and 1, 2 and 7
 * show a retry prompt with an error text. It reads and writes the activity's shared fields
 * (requiredSpace, freeSpace, downloadId, downloading, unzippedCount). Unzip progress uses the
 * requiredSpace that the download messages stored as its total.
 */
package com.ixredor.smartaudioguide;

import android.app.DownloadManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixredor.smartaudioguide.c.AppLog;

class DownloadHandler extends Handler {

	final DownloadFileActivity activity;

	DownloadHandler(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgId = msg.what;
		int position, status, size;
		String path;

		switch (msgId) {
		// Message 3 carries the path string in obj and passes it to startDownload.
		case 3:
			path = (String) msg.obj;
			activity.startDownload(path);
			break;

		// Message 4 carries the downloaded amount in arg1, the total size in arg2 and a
		// DownloadManager status as an Integer in obj.
		case 4:
			position = msg.arg1;
			status = (Integer) msg.obj;
			size = msg.arg2;
			activity.requiredSpace = size;

			// The check needs free space of at least twice the size, so a size of 100 needs
			// freeSpace of 200 or more. When space is short, the download is removed and
			// requiredSpace returns to 0.
			if (activity.requiredSpace * 2 > activity.freeSpace) {
				activity.infoText.setText("存储空间不足，请清理后重试");
				activity.infoText.setTextColor(Color.YELLOW);
				activity.okButton.setVisibility(View.VISIBLE);
				activity.okButton.setText("重试");
				activity.downloadManager.remove(activity.downloadId);
				activity.requiredSpace = 0;
				return;
			}

			activity.downloadProgress.setProgress(position);
			activity.downloadProgress.setMax(activity.requiredSpace);

			if (position != -1) {
				// The division is done in float so that small ratios do not truncate to 0. For
				// example, 30 of 120 gives 0.25 * 100 = 25%. A position of -1 is shown as 0%.
				int progress = (int) ((float) position / activity.requiredSpace * 100);
				activity.downloadResult.setText("下载进度: " + progress + "%");
			} else {
				activity.downloadResult.setText("下载进度: 0%");
			}

			switch (status) {
			case DownloadManager.STATUS_FAILED:
				activity.downloading = false;
				activity.infoText.setText("下载失败，请重试");
				activity.infoText.setTextColor(Color.YELLOW);
				activity.okButton.setVisibility(View.VISIBLE);
				activity.okButton.setText("重试");
				return;

			// PAUSED and PENDING fall through after logging, so both end up marking the download
			// as running.
			case DownloadManager.STATUS_PAUSED:
				AppLog.debug("DownloadFileActivity", "STATUS_PAUSED");

			case DownloadManager.STATUS_PENDING:
				AppLog.debug("DownloadFileActivity", "STATUS_PENDING");

			case DownloadManager.STATUS_RUNNING:
				activity.downloading = true;
				break;

			// A completed download clears downloadId before the unzip starts.
			case DownloadManager.STATUS_SUCCESSFUL:
				AppLog.info("DownloadFileActivity", "下载完成，开始解压缩");
				activity.downloading = false;
				activity.downloadId = 0;
				activity.startUnzip();
				break;
			}
			break;

		case 5:
			// When arg2 is 2 it marks the end of unzipping. Otherwise arg1 is an increment that is
			// added to unzippedCount.
			if (msg.arg2 == 2) {
				AppLog.info("DownloadFileActivity", "End unzip");
			} else {
				activity.unzippedCount += msg.arg1;
				// The count is clamped to the total so the bar and percentage stop at the download
				// size. For example, 90 + 20 against 100 is held at 100.
				if (activity.unzippedCount > activity.requiredSpace) {
					activity.unzippedCount = activity.requiredSpace;
				}
				activity.zipProgress.setProgress(activity.unzippedCount);
				activity.zipProgress.setMax(activity.requiredSpace);
				if (activity.requiredSpace == -1) {
					AppLog.debug("DownloadFileActivity",
							"mUnzipedCount = " + activity.unzippedCount
									+ ", mZipSize = " + activity.requiredSpace);
				}
				int unzipProgress = (int) ((float) activity.unzippedCount
						/ activity.requiredSpace * 100);
				// Exactly 100% switches the screen to the book-initialisation state: the OK button
				// is hidden and initBookLayout is shown.
				if (unzipProgress == 100) {
					activity.infoText.setText("初始化课本资源(" + activity.bookId
							+ ")，请稍后");
					activity.infoText.setTextColor(Color.WHITE);
					activity.okButton.setVisibility(View.INVISIBLE);
					activity.initBookLayout.setVisibility(View.VISIBLE);
				}
				activity.zipResult.setText("解压缩进度: " + unzipProgress + "%");
			}
			break;

		case 6:
			// Message 6 ends initialisation: it hides initBookLayout and reveals completedButton.
			activity.infoText.setText("已完成课本资源(" + activity.bookId + ")的配置，开始使用");
			activity.infoText.setTextColor(Color.WHITE);
			activity.initBookLayout.setVisibility(View.INVISIBLE);
			activity.completedButton.setVisibility(View.VISIBLE);
			break;

		case 2:
			// Message 2 means no book resource matched the request.
			activity.showRetry("没有找到对应的课本资源");
			break;

		// Message 7 means unzipping or setting up the book failed.
		case 7:
			activity.showRetry("解压缩失败，请重试");
			break;

		case 1:
			// Message 1 means fetching the book list failed, and the prompt asks the user to check
			// the network.
			activity.showRetry("下载课本列表 booklist 出错，请检查网络无误后重试");
			break;
		}
	}
}
