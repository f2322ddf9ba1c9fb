/*
 * Looks up rating codes in a fixed table filled once when the class loads. The 100s hold TV
 * labels, the 200s film labels, and 300 and 301 explicit-content labels.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.util.SparseArray;

/**
 * This class reports the ratings for a watchable. Currently, it supports TV and
 * Movie ratings.
 */
public final class RatingUtil
{
	static private final SparseArray<String> m_ratingMap = new SparseArray<String>();

	static
	{
		m_ratingMap.put(100, "TV-Y");
		m_ratingMap.put(101, "TV-Y7");
		m_ratingMap.put(102, "TV-G");
		m_ratingMap.put(103, "TV-PG");
		m_ratingMap.put(104, "TV-14");
		m_ratingMap.put(105, "TV-MA");

		m_ratingMap.put(200, "G");
		m_ratingMap.put(201, "PG");
		m_ratingMap.put(202, "PG-13");
		m_ratingMap.put(203, "R");
		m_ratingMap.put(204, "NC-17");
		
		m_ratingMap.put(300, "Explicit");
		m_ratingMap.put(301, "Non-Explicit");
	}
	
	/**
	 * Example: 202 returns "PG-13". A code outside the table returns null, and a null argument
	 * throws NullPointerException when it is unboxed for SparseArray.get.
	 */
	public static String getRatingString(Integer rating)
	{
		return m_ratingMap.get(rating);
	}

}
