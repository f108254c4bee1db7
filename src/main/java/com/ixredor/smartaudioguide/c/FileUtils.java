/*
 * Manages the app's external temp folder. clearTempFiles deletes the folder's direct entries, and
 * copyToTemp copies one file in under its own name, replacing an earlier copy of that name.
 * copyPairToTemp copies two files in turn. An IOException during a copy is logged, not thrown, so
 * the caller goes on with whatever was written.
 */
package com.ixredor.smartaudioguide.c;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's temp folder, which holds a copy of the files of the item being shown or played.
 */
public class FileUtils {

	private static File tempDir(Context context) {
		return context.getExternalFilesDir("temp");
	}

	public static void clearTempFiles(Context context) {
		File[] files = tempDir(context).listFiles();
		// listFiles gives null when the folder can't be listed, and then nothing is deleted.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static void copyToTemp(Context context, String path) {
		File source = new File(path);
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(new File(tempDir(context), source.getName()))) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			AppLog.error("FileUtils", e);
		}
	}

	public static void copyPairToTemp(Context context, String path1, String path2) {
		copyToTemp(context, path1);
		copyToTemp(context, path2);
	}

}
