package com.evdaro.zone.lib.util;

import android.content.Context;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import java.text.DecimalFormat;

/**
 * Static helpers; the constructor is protected so the class can be subclassed but not instantiated
 * from outside the package.
 */
public class ZoneUtils {

	/** used for byte conversion */
	private static final int KILO = 1024;
	/**
	 * Stored as a float literal, so the double holds about 0.0099999998 rather than exactly 0.01.
	 */
	private static final double BOTTOM_CUTOFF = 0.01f;

	protected ZoneUtils() {
	}

	/**
	 * Converts the data by its unit of measure and formats it.
	 * @return "0" below the cutoff, the whole number, or the value formatted
	 *         with decimalFormat
	 */
	public static String getCalculatedData(String uom,
			double data, String decimalFormat) {
		String calculatedSize;

		// prepare the data
		if (uom.equals("K")) {
			data /= KILO * KILO;
		} else if (uom.equals("H")) {
			data /= KILO;
		}

		// Written as a negated >= so that NaN also gives "0".
		if (!(data >= BOTTOM_CUTOFF)) {
			calculatedSize = "0";
		}
		else if (isWhole(data)) {
			// A value past Integer.MAX_VALUE is clamped by the int cast.
			int wholeData = (int) Math.floor(data);
			calculatedSize = String.valueOf(wholeData);
		} else {
			DecimalFormat df = new DecimalFormat(decimalFormat);
			calculatedSize = df.format(data);
		}

		return calculatedSize;
	}

	public static boolean isWhole(double value) {
		return (value - Math.floor(value)) == 0;
	}

	public static void setZoneReporting(Context context, int type,
			String destination, String failure, String sublableOverride) {
		ReportItem reportItem = getZoneReportItem(type, destination, failure, sublableOverride);
		ReportingDB.insert(context, reportItem);
	}

	private static ReportItem getZoneReportItem(int type, String destination,
			String failure, String sublabelOverride) {
		// The timestamp is taken when the item is built, just before the insert.
		return new ReportItem(type, failure, System.currentTimeMillis(),
				destination, sublabelOverride, null);
	}
}
