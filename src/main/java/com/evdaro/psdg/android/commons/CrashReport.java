package com.evdaro.psdg.android.commons;

import android.content.Context;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reporting entry points. Most methods have empty bodies, and only the prefs methods have
 * effects.
 */
public class CrashReport {
	// initialize variables
	private static Logger log = Logger.getLogger(CrashReport.class);
	private static boolean sEnablelogcat = true;

	public static void initializeCrashReporting(Context appContext) {
	}

	public static void setMetaData(HashMap<String, String> metaData) {
	}

	public static void setUserNameForCrash(String userName) {
	}

	public static void enableCrashReporting(Context appContext) {
	}

	public static JSONObject enableLogCatSupport() {
		// Construct a JSONObject to enable logcat support
		JSONObject crittercismConfig = new JSONObject();
		try {
			crittercismConfig.put("shouldCollectLogcat", true);
		} catch (JSONException e) {
			// Should not happen
		}
		return crittercismConfig;
	}

	public static void sendHandledException(Exception handledexc) {
	}

	public static void addBreadCrumb(String breadcrumb) {
	}

	public static void enableUserForCrashReporting(Context context) {
	}

	public static void disableUserForCrashReporting() {
	}

	public static JSONObject createJasonObject(HashMap<String, String> map) {
		JSONObject lObj = new JSONObject(map);
		return lObj;
	}

	/**
	 * True if either the ZMS or the local flag is set. If reading the prefs throws, the result is
	 * false.
	 */
	public static Boolean getCRValueFromSharedPrefs(Context context) {
		boolean zmsBoolValue = false;
		boolean localBoolValue = false;
		try {
			Prefs prefs = new Prefs(context);
			zmsBoolValue = prefs.isZMSCrashReport();

			localBoolValue = prefs.isLocalCrashReport();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (zmsBoolValue || localBoolValue);
	}

	/**
	 * Without isLocal, only the ZMS flag is written.
	 */
	public static void storeValueInSharedPrefs(Context context, boolean value) {
		storeValueInSharedPrefs(context, value, false);
	}

	public static void storeValueInSharedPrefs(Context context, boolean value,
			boolean isLocal) {
		try {
			Prefs prefs = new Prefs(context);
			if (isLocal) {
				prefs.setLocalCrashReport(value);
			} else {
				prefs.setZMSCrashReport(value);
			}
			// Runs only after the flag has been written, and is skipped if the write throws.
			enableCrashReporting(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
