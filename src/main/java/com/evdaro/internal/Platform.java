package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

/**
 * The context is ignored, and every method only logs its name.
 */
public class Platform {
	static String TAG = "Platform";

	public Platform(Context context) {
	}

	public void reboot() {
		Log.v(TAG, "reboot");
	}

	public void disableScreenTimeout() {
		Log.v(TAG, "disableScreenTimeout");
	}

	public void enableScreenTimeout() {
		Log.v(TAG, "enableScreenTimeout");
	}

	public static String getCdmaPrlVersion() {
		Log.v(TAG, "getCdmaPrlVersion");
		// A fixed value that differs from CDMAPhone's, so the two sources disagree.
		return "60661";
	}
}
