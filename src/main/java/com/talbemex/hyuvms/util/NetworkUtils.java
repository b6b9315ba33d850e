/*
 * Answers connectivity questions through the ConnectivityManager held by ConnectivityHelper.
 */
package com.talbemex.hyuvms.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.talbemex.hyuvms.app.ConnectivityHelper;

public class NetworkUtils {
	
	public static boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager cm = ConnectivityHelper.getInstance().getConnectivityManager();
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports connected. No active network gives
		// false.
		result = (info != null && info.isConnected());
		return result;
	}
	
	public static boolean isWifiConnected() {
		boolean result = false;
		ConnectivityManager cm = ConnectivityHelper.getInstance().getConnectivityManager();
		// Checks the Wi-Fi network itself, whether or not it is the active one. Only the CONNECTED
		// state counts.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			State state = wifi.getState();
			if (State.CONNECTED == state) {
				result = true;
			}
		}
		return result;
	}
	
}
