/*
 * Extracts a zip archive into a target directory, creating folders as needed and reporting each
 * written chunk to a ZipProgressListener, then a final completion call. Every entry path is
 * checked by resolveEntry before anything is created.
 */
package com.ixredor.smartaudioguide.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	public static void unzip(String zipFilePath, String targetPath,
			ZipProgressListener listener) throws IOException {

		ZipInputStream zin = new ZipInputStream(
				new FileInputStream(zipFilePath));
		ZipEntry entry = null;
		int count = 0;
		while ((entry = zin.getNextEntry()) != null) {
			String name = entry.getName();
			if (entry.isDirectory()) {
				// Directory entry names end in "/", which is cut off before resolving.
				name = name.substring(0, name.length() - 1);
				File file = resolveEntry(targetPath, name);
				file.mkdirs();
				if (count == 0) {
					file.toString();
				}
				count++;
			} else {
				File file = resolveEntry(targetPath, name);
				// An archive need not list a file's folders as entries of their own.
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int bytesLeft;
				// Chunks are at most 1024 bytes and each is reported with type 1; an IOException
				// stops extraction without the type 2 call.
				while ((bytesLeft = zin.read(b)) != -1) {
					fos.write(b, 0, bytesLeft);
					fos.flush();
					listener.onProgress(bytesLeft, 1);
				}
				fos.close();
			}
		}
		zin.close();

		listener.onProgress(0, 2);
	}

	private static File resolveEntry(String targetPath, String name)
			throws IOException {
		String basePath = new File(targetPath + File.separator)
				.getCanonicalPath();
		File file = new File(targetPath + File.separator + name);
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/book2" from passing as inside
		// "/data/book"; entries like "../x" that resolve outside the target throw.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ name);
		}
		return file;
	}

}
