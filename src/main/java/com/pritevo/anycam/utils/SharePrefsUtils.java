/*
 * Stores one boolean notification flag per user in the private "notifyType" preferences file,
 * keyed by the trimmed username so " bob" and "bob" share an entry; an unsaved user reads as
 * false.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefsUtils {

	/**
	 * 
	 * 推送 sp存取
	 *
	 */
	public static void saveNotifyTypa(Context context, String username, boolean b) {
		SharedPreferences sp = context.getSharedPreferences("notifyType",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(username.trim(), b).commit();
	}

	public static boolean getNotifyType(Context context, String username) {
		SharedPreferences sp = context.getSharedPreferences("notifyType",
				Context.MODE_PRIVATE);
		return sp.getBoolean(username.trim(), false);
	}
}
