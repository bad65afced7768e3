// Stand-in for the anti-fake device id library: the device's Android id.
package com.snail.antifake.deviceid.a;

import android.content.Context;
import android.provider.Settings;

public class a_2 {
	public static String a(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
