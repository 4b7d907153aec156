/*
 * Reads and writes string values in the app's default SharedPreferences. Each call fetches the
 * preferences from the context.
 */
package cn.com.talrenor.changxingbang.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the app's default SharedPreferences.
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		// When the key has never been written, this returns the given defaultValue.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// apply writes to disk in the background, but a read right after it in the same process
		// already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
