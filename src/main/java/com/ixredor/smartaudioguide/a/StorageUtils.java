/*
 * Reports free space as available blocks times block size, e.g. 1000 blocks of 4096 bytes give
 * 4096000.
 */
package com.ixredor.smartaudioguide.a;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	public static long getExternalAvailableBytes() {
		long size = 0;
		// Without mounted external storage the result stays 0.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalRootDirectory = Environment
					.getExternalStorageDirectory();
			StatFs statFs = new StatFs(externalRootDirectory.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// The product is formed in long, so large volumes do not overflow int.
			size = blocks * blockSize;
		}
		return size;
	}

	public static long getAvailableBytes(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		return blocks * blockSize;
	}

}
