/*
 * Caches the Android ID read through an Activity and gives the app's version name and the update
 * sign text, e.g. com.wzjo2o.ceroblock1.0.0 for that package at 1.0.0.
 */
package com.example.wzj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceUtils {
	private static String deviceId;

	public static void init(Activity activity) {
		deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceId(Context context) {
		// Returns what init cached, and null before init runs.
		return deviceId;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 升级检查签名的明文：包名加版本名 */
	public static String getSignText(Context context) {
		return context.getPackageName() + getVersionName(context);
	}
}
