// Stand-in for the anti-fake device id library: the device's telephony id.
package com.snail.antifake.deviceid.b;

import android.content.Context;
import android.telephony.TelephonyManager;

public class b_2 {
	public static String a(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
