/*
 * Static wrappers that pass each call straight to EasyPermissions, with the same arguments, so
 * callers use one class for permission checks, requests and results.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 运行时权限，交给 EasyPermissions
 */
public class MyEasyPermissions {

	public static boolean hasPermissions(Context context, String... perms) {
		return EasyPermissions.hasPermissions(context, perms);
	}

	public static void requestPermissions(Activity activity, String rationale, int requestCode,
			String... perms) {
		EasyPermissions.requestPermissions(activity, rationale, requestCode, perms);
	}

	/**
	 * An activity forwards its permission result here. EasyPermissions then reports the granted
	 * and denied permissions to the receiver's callbacks.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults, Object receiver) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
	}
}
