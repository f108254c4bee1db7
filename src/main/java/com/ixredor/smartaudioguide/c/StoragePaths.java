package com.ixredor.smartaudioguide.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The extra (secondary) storage roots, such as a removable card, as the system lists them in the
 * SECONDARY_STORAGE variable.
 */
public class StoragePaths {

	/**
	 * Returns a new, modifiable list on every call.
	 */
	public static List<String> getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// On Android File.pathSeparator is ":". Empty pieces are dropped, so ":/a::/b" gives
			// [/a, /b].
			for (String path : secondary.split(File.pathSeparator)) {
				if (path.length() > 0) {
					paths.add(path);
				}
			}
		}
		return paths;
	}

	/**
	 * The first extra storage root, or null when there is none.
	 */
	public static String getRootPath() {
		List<String> paths = getStoragePaths();
		// Order follows the variable, so the root listed first wins.
		return paths.isEmpty() ? null : paths.get(0);
	}

}
