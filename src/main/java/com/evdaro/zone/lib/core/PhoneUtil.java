package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.evdaro.zone.lib.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class PhoneUtil {

	public static final String TAG = "PhoneUtil";

	/**
	 * Cached lazily on first use and shared by all static methods.
	 */
	private static TelephonyManager mTelephonyManager = null;
	private static Logger log = Logger.getLogger(PhoneUtil.class);

	public static final String US = "us";

	/**
	 * Expected to hold upper-cased operator names as keys, plus the "minMCC", "maxMCC" and
	 * "INTERNATIONAL" entries read by the methods below; replaced wholesale by
	 * setInternationalCodeNumberMap.
	 */
	private static HashMap<String, String> internationalCodeNumberMap = new HashMap<String, String>();

	/**
	 * Fetches a reference to the {@link TelephonyManager} for the device.
	 *
	 * @return the {@link TelephonyManager} for the device
	 */
	private static TelephonyManager getTelephonyManager() {
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) ZoneApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}


	/**
	 * Checks whether a CDMA device is roaming outside the US, using the real country property, the network operator
	 * name and the Mobile Country Code (MCC).
	 *
	 * @param context A Context
	 * @return true if not in the US, otherwise false
	 */
	public static boolean isInternationalRoaming(Context context) {
		boolean result = false;

		TelephonyManager telephonyManager = getTelephonyManager();
		CellLocation cellLocation = telephonyManager.getCellLocation();
		// Only CDMA cell locations are checked; any other or a null location reports not roaming.
		if (cellLocation instanceof CdmaCellLocation) {
			// If Cell has international Properties then no need to check any other
			// code for Operator Names/Numbers
			if (isForeignCountryProperty()) {
				return true;
			}

			if (telephonyManager.getNetworkOperatorName() != null && telephonyManager.getNetworkOperatorName().trim().length() > 0) {
				String currentOperator = telephonyManager.getNetworkOperatorName().toUpperCase();
				Set<String> keys = internationalCodeNumberMap.keySet();
				// The operator name only triggers the MCC check when it is non-blank; a blank name
				// skips both tests.
				if (keys.contains(currentOperator)|| isInternationalMCC(telephonyManager)) {
					result = true;
				}
			}
		}

		log.info("Is in InternationalRoaming? =" + result + ", Network Operator=" + telephonyManager.getNetworkOperatorName() + ", Cell=" + cellLocation + " MCC+MNC=" + telephonyManager.getNetworkOperator());

		return result;
	}


	/***
	 * Checks if cell has property of International Country
	 *
	 * @return boolean value
	 */
	private static boolean isForeignCountryProperty() {

		BufferedReader bufferedReader = null;
		try {
			Process process = Runtime.getRuntime().exec(GET_REAL_COUNTRY_PROPERTY);
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = bufferedReader.readLine();
			if (line != null && line.trim().length() > 0) {
				// Anything other than "us", compared case-insensitively, counts as a foreign
				// country; no output or an empty line falls through to false.
				return !US.equalsIgnoreCase(line.trim()) ? true : false;
			}
		} catch (IOException e) {
			// A failing getprop call is logged and treated as not foreign.
			e.printStackTrace();
		} finally {

			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}


	private static boolean isInternationalMCC(TelephonyManager telephonyManager) {
		String MCC = "";
		boolean result = false;

		// The first three digits of the MCC+MNC string are the MCC; shorter strings leave MCC
		// empty.
		if (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().trim().length() > 2) {
			MCC = telephonyManager.getNetworkOperator().substring(0, 3);
		}

		// An MCC outside the configured minMCC..maxMCC range counts as international; if either
		// bound is missing the check is always false. A non-numeric bound throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(MCC) && TextUtils.isDigitsOnly(MCC) && internationalCodeNumberMap.get("minMCC") != null && internationalCodeNumberMap.get("maxMCC") != null
				&& (Integer.parseInt(MCC) < Integer.parseInt(internationalCodeNumberMap.get("minMCC")) || Integer.parseInt(MCC) > Integer.parseInt(internationalCodeNumberMap.get("maxMCC")))) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks if the network of the phone is valid or not.
	 *
	 * @param context A Context
	 * @return true if the network is valid, false otherwise.
	 */
	public static boolean hasPhoneNetwork(Context context) {

		boolean result = true;

		TelephonyManager telephonyManager = getTelephonyManager();

		if (telephonyManager.getNetworkOperatorName() == null) {
			result = false;
		} else if (telephonyManager.getNetworkOperatorName() != null && (telephonyManager.getNetworkOperatorName().toUpperCase().contains("SEARCH") && telephonyManager.getCellLocation() == null)) {
			result = false;
		} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}

		return result;
	}

	/**
	 * Checks if the network of the phone is gsm
	 *
	 * @param context A Context
	 * @return true if the network type is gsm, false otherwise.
	 */
	public static boolean isGSMNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = telephonyManager.getCellLocation();
		return cellLocation instanceof GsmCellLocation;
	}

	/**
	 * Checks if the phone is currently charging.
	 *
	 * @param context A Context
	 * @return True if the phone is currently charging, false otherwise.
	 */
	public static boolean isPhoneCharging(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver just returns the sticky battery broadcast without
		// subscribing; it may be null, which this method does not guard against.
		Intent intent = context.registerReceiver(null, ifilter);

		// Are we charging?
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
		return isCharging;
	}


	/**
	 * Fetches the current battery level for the phone, as a percentage between 0.0 and 1.0
	 *
	 * @param context the context in which to fetch the battery info
	 * @return the current battery level as a float between 0.0 and 1.0
	 */
	public static float getBatteryLevelPct(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Reported as full when the scale is missing or zero; for example level 45 on scale 100
		// gives 0.45.
		float batteryPct = 1f;
		if (scale > 0) {
			batteryPct = level / (float) scale;
		}
		return batteryPct;
	}

	/**
	 * the first international customer service number
	 *
	 * @return string
	 */
	public static String getFirstInternationalNumber() {
		String result = null;
		if (internationalCodeNumberMap.size() > 0) {
			// Returns null when the map is empty or has no "INTERNATIONAL" entry.
			result = internationalCodeNumberMap.get("INTERNATIONAL");
		}
		return result;
	}

	public static HashMap<String, String> getInternationalCodeNumberMap() {
		return internationalCodeNumberMap;
	}

	/**
	 * Save Customer Service Numbers for InternationalRoaming scenarios
	 */

	public static void setInternationalCodeNumberMap(HashMap<String, String> internationalCodeNumberMap) {
		PhoneUtil.internationalCodeNumberMap = internationalCodeNumberMap;
	}

	public static final String GET_REAL_COUNTRY_PROPERTY = "getprop gsm.operator.iso-country.real";

	/**
	 * Gets the device operator name
	 *
	 * @return device operator name
	 */
	public static String getOperatorName() {

		String operation = null;
		if (getTelephonyManager() != null) {
			operation = mTelephonyManager.getNetworkOperatorName();
		}
		// An invalid name is returned as an empty string instead of null.
		if (!Utils.isStringValid(operation)) {
			operation = "";
		}

		return operation;
	}
}
