/*
 * Locates book content on storage: zip archives named by code under several storage roots, and
 * book folders and files under the app's "Books" directory with a shared root as fallback. Every
 * existence check goes through fileExists, which turns exceptions into false.
 */
package com.ixredor.smartaudioguide.a;

import android.content.Context;
import android.os.Environment;

import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.c.StoragePaths;

import java.io.File;
import java.util.List;

public class FileUtils {

	/**
	 * Tries each root from StoragePaths, then the primary external storage last, and returns the
	 * first "<root>/<code>.zip" that exists, e.g. code 60012 gives ".../60012.zip"; null when none
	 * does.
	 */
	public static String findZipFile(int code) {
		List<String> paths = StoragePaths.getStoragePaths();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		String found = null;
		for (String root : paths) {
			String path = root + File.separator + code + ".zip";

			if (fileExists(path)) {
				found = path;
				break;
			}
		}
		AppLog.info("ShFile", "Local zip file path " + found);
		return found;
	}

	/**
	 * Checks "Books/<code>/<name>" in the app's external files dir first, then the same relative
	 * path under StoragePaths.getRootPath(); returns null when neither exists.
	 */
	public static String findBookFile(Context context, int code, String name) {
		File dir = context.getExternalFilesDir("Books");
		String path = dir.getAbsolutePath() + File.separator + code
				+ File.separator + name;
		if (!fileExists(path)) {
			path = StoragePaths.getRootPath() + File.separator + code
					+ File.separator + name;
		}
		if (!fileExists(path)) {
			return null;
		}
		return path;
	}

	public static boolean bookExists(Context context, int code) {
		File dir = context.getExternalFilesDir("Books");
		String path = dir.getAbsolutePath() + File.separator + code;
		if (!fileExists(path)) {
			path = StoragePaths.getRootPath() + File.separator + code;
		}
		return fileExists(path);
	}

	public static boolean fileExists(String filePath) {
		try {
			java.io.File f = new java.io.File(filePath);
			if (f.exists()) {
				return true;
			}
		} catch (Exception e) {
			AppLog.error("ShFile", e);
		}
		return false;
	}

	/**
	 * File.length gives 0 for a missing file.
	 */
	public static long fileLength(String filePath) {
		File file = new File(filePath);
		return file.length();
	}

	public static void deleteFile(String filePath) {
		if (!fileExists(filePath))
			return;
		new File(filePath).delete();
	}

}
