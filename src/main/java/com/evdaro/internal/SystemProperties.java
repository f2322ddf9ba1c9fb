package com.evdaro.internal;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

/**
 * The map is static, so every instance reads and writes the same values.
 */
public class SystemProperties {
	private static final String TAG = "SystemProperties";
	private static SparseArray<String> sSystemProperties = new SparseArray<String>();

	public SystemProperties(Context ctx) {
		Log.v("SystemProperties", "Constructor");
	}

	public String getString(int key) throws SystemPropertiesException {
		// A missing key, or a key stored with a null value, reads back as "" and never as null.
		String result = "";
		synchronized(sSystemProperties) {
			String value = sSystemProperties.get(key);
			if (value != null) {
				result = value;
			}
		}
		// Logging is done outside the lock so other threads are not held up by it.
		Log.d(TAG, "getString(" + key + "): " + result);
		return result;
	}

	public void setString(int key, String value) throws SystemPropertiesException {
		synchronized(sSystemProperties) {
			sSystemProperties.put(key, value);
		}
		Log.d(TAG, "setString(" + key + ", " + value + "): ");
	}

}
