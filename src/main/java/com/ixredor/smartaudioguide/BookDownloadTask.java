/*
 * Unzips the archive for the activity's bookId into a per-book directory, switches the activity to
 * that book, saves it as current_book_code, deletes the archive and then posts message 6 to the
 * activity's handler. Any exception instead posts message 7. Both paths clear the unzipping and
 * initializing flags. Extraction progress reaches the handler through DownloadProgressReporter.
 */
package com.ixredor.smartaudioguide;

import com.ixredor.smartaudioguide.a.FileUtils;
import com.ixredor.smartaudioguide.a.StorageUtils;
import com.ixredor.smartaudioguide.a.ZipUtils;
import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.c.Preferences;
import com.ixredor.smartaudioguide.c.StoragePaths;

import java.io.File;

final class BookDownloadTask implements Runnable {

	final DownloadFileActivity activity;

	BookDownloadTask(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			File dir = activity.getExternalFilesDir("Books");
			String zipFilePath = dir.getAbsolutePath() + File.separator
					+ activity.bookId + ".zip";
			// In local mode the archive path comes from FileUtils.findZipFile, not the app's Books
			// folder.
			if (activity.localMode) {
				zipFilePath = FileUtils.findZipFile(activity.bookId);
			}
			File targetDir = new File(dir.getAbsolutePath() + File.separator
					+ activity.bookId);
			String extraPath = StoragePaths.getRootPath();
			if (extraPath != null) {
				// The extra root is chosen only when its free bytes are strictly greater than
				// requiredSpace; otherwise the book is extracted under Books.
				if (StorageUtils.getAvailableBytes(extraPath) > activity.requiredSpace) {
					targetDir = new File(extraPath + File.separator
							+ activity.bookId);
				}
			}
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			ZipUtils.unzip(zipFilePath, targetDir.getAbsolutePath(),
					new DownloadProgressReporter(this));
			activity.unzipping = false;
			AppLog.info("DownloadFileActivity", "Start init book");
			activity.initializing = true;
			DownloadFileActivity.switchBook(activity, activity.bookId);
			AppLog.debug("DownloadFileActivity", "End init book");
			Preferences.saveInt(activity, "current_book_code",
					activity.bookId);
			activity.initializing = false;
			// The archive is deleted only after the switch and save succeed, so an earlier failure
			// leaves it in place.
			FileUtils.deleteFile(zipFilePath);
			if (activity.handler != null) {
				activity.handler.sendMessage(activity.handler
						.obtainMessage(6));
			}
		} catch (Exception e) {
			AppLog.error("DownloadFileActivity", e);
			activity.unzipping = false;
			activity.initializing = false;
			if (activity.handler != null) {
				activity.handler.sendMessage(activity.handler
						.obtainMessage(7));
			}
		}
	}

}
