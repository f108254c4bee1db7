/*
 * Reads and writes string and int settings in one private SharedPreferences file. Each write is
 * committed before the method returns, so a value can be read back right after put or saveInt. A
 * saved 0 reads the same as a missing int.
 */
package com.ixredor.smartaudioguide.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file. An unset string reads "", an unset int 0.
 */
public class Preferences {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("smart_audio_guide", Context.MODE_PRIVATE);
	}

	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

}
