package com.evnovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtil {

	/**
	 * 读取本地保存的字符串
     */
	public static String getPreference(Context context, String key, String file) {
		// The key argument names the preferences file and file is the entry key inside it; a
		// missing entry reads as "".
		SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sharedPreferences.getString(file, "") ;
	}

	/**
	 * 保存字符串到本地
     */
	public static void setPreference(Context context, String key, String file, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(file, value) ;
		// apply() updates memory at once and writes to disk in the background.
		editor.apply() ;
	}

}
