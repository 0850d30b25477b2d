/*
 * Builds identity strings and reads manifest data for the running app, using the Android package
 * manager and system services. getAppToken produces a "name/id" token: it tries the telephony
 * device ID, then the Wi-Fi MAC address, then ANDROID_ID. It then prefixes the result with the app
 * label from getApplicationName. The two metadata readers look up a meta-data key on the current
 * activity or on the application, and return the caller's default when the key is absent. All
 * methods are static and keep no state.
 */
package com.jaldezo.ltpushtwo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PackageUtil {
    private static final String TAG = "LTAliPushServices";

	/**
	 * Resolves the app's own package through the application context's PackageManager and returns
	 * its display label. When the package lookup fails, the label is requested with a null info
	 * object.
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 获取app token
	 */
	public static String getAppToken(Context context) {
		// Tries three device identifiers in order, and each step runs only while the previous ones
		// produced nothing. The first non-empty one is used and prefixed with the app name.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			// Reading the device ID can throw SecurityException without the phone-state
			// permission; it is logged and treated as no value.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.w(TAG, "device id not available", e);
		}
		if (imei == null || imei.length() <= 0) {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			imei = wi.getMacAddress();
			// This fixed address is discarded so that the ANDROID_ID fallback below runs instead.
			if ("02:00:00:00:00:00".equals(imei)) {
				imei = null;
			}
			if (imei != null) {
				// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
				imei = imei.replace(":", "");
			}
		}

		if (imei == null || imei.length() <= 0) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (imei != null && imei.length() > 0) {
			String appName = getApplicationName(context);
			StringBuilder sb = new StringBuilder();
			// Names of 8 or more characters are cut to their first 7, so "MyCameraApp" gives the
			// token "MyCamer/aabbccddeeff". A 7-character name is kept whole.
			if (appName.length() >= 8) {
				appName = appName.substring(0, 7);
			}

			imei = sb.append(appName).append("/").append(imei.trim())
					.toString();
		} else {
			Log.e(TAG, "phone IMEI Failed to initialize");
			// When every source fails, callers get an empty string rather than null.
			imei = "";
		}

		return imei;
	}

	/**
	 * Get metadata from the given activity.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 */
	public static String getMetaDataFromActivity(Activity context, String key,
			String defaultValue) {
		// The value is converted with String.valueOf, so integer or boolean metadata comes back as
		// its text. A missing bundle, a missing key or a lookup failure all yield defaultValue.
		String value = defaultValue;
		PackageManager pm = context.getPackageManager();
		ComponentName cn = context.getComponentName();

		try {
			ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			Bundle values = ai.metaData;

			if (values != null && values.containsKey(key)) {
				value = String.valueOf(values.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getMetaDataBundle", e.getMessage(), e);
		}

		return value;
	}

	public static String getMetaDataFromApplication(Context context, String key,
			String defaultValue) {
		String value = defaultValue;
		// Switching to the application context makes the package name and manager those of the
		// app, even when an activity is passed in.
		context = context.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		String pkName = context.getPackageName();

		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkName,
					PackageManager.GET_META_DATA);
			Bundle values = ai.metaData;

			if (values != null && values.containsKey(key)) {
				Object o = values.get(key);
				value = String.valueOf(o);
			}
		} catch (PackageManager.NameNotFoundException e) {

			Log.e("getMetaDataBundle", e.getMessage(), e);
		}

		return value;
	}
}
