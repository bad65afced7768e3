/*
 * Records at startup, in a static flag, whether Build fields match common emulator markers, and
 * holds the toast text shown when back is pressed with no page history.
 */
package com.example.wzj;

import android.app.Application;
import android.os.Build;

public class APPAplication extends Application {
	public static boolean isEmulator;
	public static String mlogoutToast = "再按一次退出程序";

	@Override
	public void onCreate() {
		super.onCreate();
		isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
	}
}
