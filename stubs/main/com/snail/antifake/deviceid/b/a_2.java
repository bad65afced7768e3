// Stand-in for the anti-fake device id library: the device's Wi-Fi MAC address.
package com.snail.antifake.deviceid.b;

import android.content.Context;
import android.net.wifi.WifiManager;

public class a_2 {
	public static String a(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
