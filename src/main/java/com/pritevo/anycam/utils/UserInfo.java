/*
 * Stores the last login pair in a private SharedPreferences file and reads it back as a
 * two-element list.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * 上次登录的用户名和密码，用于自动登录
 */
public class UserInfo {

	private static final String PREFS = "user_info";

	public static void saveLastUser(String user, String pwd, Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Both keys change in one edit. commit is synchronous and blocks until the file is
		// written.
		sp.edit().putString("user", user).putString("password", pwd).commit();
	}

	/**
	 * [0] 用户名，[1] 密码，没有保存过时都为 ""
	 */
	public static ArrayList<String> getLastUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ArrayList<String> list = new ArrayList<String>();
		// Each getString has a fallback, so the list always holds exactly two entries.
		list.add(sp.getString("user", ""));
		list.add(sp.getString("password", ""));
		return list;
	}
}
