package com.evdaro.zone.lib.utils;

import android.content.Context;

import com.evdaro.zone.lib.util.Utils;

import java.util.UUID;

/**
 * The customer id sent to app search: derived from the Android id, so it stays the same on a
 * device without giving the id itself away.
 */
public class UtilForUniqueCustIden {

	public static String getCustIden(Context context) {
		String androidId = Utils.getAndroidId(context);
		// A name-based UUID: the same Android id always gives the same value; with no id the
		// result is empty.
		return androidId == null ? "" : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
