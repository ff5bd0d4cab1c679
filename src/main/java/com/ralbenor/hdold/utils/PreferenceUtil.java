/*
 * Reads and writes strings in the private "hdold" preferences file. setStringValue uses commit,
 * which writes synchronously, so the value is stored by the time the call returns.
 */
package com.ralbenor.hdold.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static final String NAME = "hdold";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key never set reads as "1".
	 */
	public static String getStringValue(Context context, String key) {
		return get(context).getString(key, "1");
	}

	public static void setStringValue(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
