/*
 * Reads and writes single string values in a private SharedPreferences file whose name the caller
 * chooses.
 */
package com.evnovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtil {

	/**
	 * 读取本地保存的字符串
     */
	public static String getPreference(Context context, String file, String key) {
		// A missing entry reads as "".
		SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "") ;
	}

	/**
	 * 保存字符串到本地
     */
	public static void setPreference(Context context, String file, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value) ;
		// apply updates the in-memory copy at once, so a following getPreference sees the value.
		// It writes the file in the background and reports no failure.
		editor.apply() ;
	}

}
