/*
 * Static connectivity checks that share one ConnectivityManager, fetched from the application
 * context on first use. Each check returns true only when the platform reports network info for
 * the case being checked and that network is connected. Missing info counts as not connected.
 */
package com.evdaro.zone.lib.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdaro.zone.lib.core.ZoneApplication;

import org.apache.log4j.Logger;

public class NetworkUtil {

	private static Logger log = Logger
			.getLogger(NetworkUtil.class);
	
	/**
	 * Set on the first call to getConnectivityManager and reused by every check after that.
	 */
	private static ConnectivityManager mConnectivityManager;
	
	public static ConnectivityManager getConnectivityManager() {
		if(mConnectivityManager == null) {
			mConnectivityManager = (ConnectivityManager)ZoneApplication.getContext().
					getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mConnectivityManager;
	}
	
	public static boolean isNetworkConnected() {
		boolean rc = false;
		// First check if we have connectivity
		NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
		if(networkInfo != null){
			rc = networkInfo.isConnected();
		}
		return rc;
	}
	
	public static boolean isWifiConnected() {
		boolean connected = false;
		// Null when the device reports no Wi-Fi network info; the method then returns false.
		NetworkInfo wifi = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			connected = wifi.isConnected();
		}
		return connected;
	}
	
	/**
	 * Helper method to check if mobile data connection is available
	 * 
	 * @return true if mobile data connection is available false otherwise
	 */
	public static boolean hasMobileDataConnection() {
		boolean rc = false;

		// Null on a device that reports no mobile network, which gives false.
		NetworkInfo mMobile = getConnectivityManager().getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);

		if (mMobile != null && mMobile.isConnected()) {
			rc = true;
		}
		return rc;
	}

}
