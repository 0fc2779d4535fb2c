/*
 * Asks the connectivity service for the active network and returns true only when one exists and
 * is connected; a missing service or no active network counts as offline.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network now.
 */
public class CheckNetworkAvailability {

	public static boolean checkNow(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
