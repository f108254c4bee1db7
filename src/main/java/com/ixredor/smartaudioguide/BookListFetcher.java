/*
 * Reads a book list over HTTP, line by line, on its own thread. It looks for an "id,value" line
 * whose id equals the activity's bookId, then posts to the activity's handler. Message 3 carries
 * the value when a line matches, message 2 means no line matched and message 1 means an exception
 * occurred.
 */
package com.ixredor.smartaudioguide;

import com.ixredor.smartaudioguide.c.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

final class BookListFetcher extends Thread {

	final DownloadFileActivity activity;

	BookListFetcher(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		InputStream is;

		URL url;
		String result = null;
		try {
			// The list location can be overridden with the booklist.url system property.
			url = new URL(System.getProperty("booklist.url", "http://192.168.8.201/Books/booklist.txt"));
			is = (InputStream) url.getContent();
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				AppLog.debug("DownloadFileActivity", "line = " + line);
				String[] arr = line.split(",");
				// Only two-field lines are parsed, and the first match wins: with bookId 12,
				// "12,abc" yields "abc". A non-numeric first field throws, which ends the scan
				// with message 1 rather than skipping the line.
				if (arr.length == 2 && Integer.parseInt(arr[0]) == activity.bookId) {
					result = arr[1];
					break;
				}
			}
			if (result != null) {
				if (activity.handler != null) {
					activity.handler.sendMessage(activity.handler
							.obtainMessage(3, result));
				}
			} else {
				if (activity.handler != null) {
					activity.handler.sendMessage(activity.handler
							.obtainMessage(2));
				}
			}
		} catch (Exception e) {
			AppLog.error("DownloadFileActivity", e);
			if (activity.handler != null) {
				activity.handler.sendMessage(activity.handler
						.obtainMessage(1));
			}
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					AppLog.error("DownloadFileActivity", e);
				}
			}
		}
	}

}
