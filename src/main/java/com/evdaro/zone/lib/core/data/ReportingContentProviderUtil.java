/*
 * Holds the URI-match codes and column projection maps for the reporting content provider. Each
 * map sends a column name to itself, so the provider can resolve requested columns one to one. The
 * maps are built once, when the class loads, from ReportingDB's column names.
 */
package com.evdaro.zone.lib.core.data;

import java.util.HashMap;

public class ReportingContentProviderUtil {

	public static final String TAG = "ReportingContentProviderUtil";

	/**
	 * Odd codes match a whole table and even codes match a single row: 1 and 2 for reports, 3 and
	 * 4 for visits.
	 */
	public static final byte REPORTS_TABLE_COLLECTION_URI_INDICATOR = 1;
	public static final byte SINGLE_REPORTS_TABLE_URI_INDICATOR = 2;
	public static final byte VISITS_TABLE_COLLECTION_URI_INDICATOR = 3;
	public static final byte SINGLE_VISITS_TABLE_URI_INDICATOR = 4;

	/**
	 * Public, static and mutable, so any change made through them is seen by every user of the
	 * class.
	 */
	public static HashMap<String, String> sReportsTablesProjectionMap;
	public static HashMap<String, String> sVisitsTablesProjectionMap;

	static {
		sReportsTablesProjectionMap = new HashMap<String, String>();
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_ID,
				ReportingDB.DB_COL_ID);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_ACTION,
				ReportingDB.DB_COL_ACTION);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_DATA,
				ReportingDB.DB_COL_DATA);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_KEY_ID,
				ReportingDB.DB_COL_KEY_ID);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_SEQUENCE,
				ReportingDB.DB_COL_SEQUENCE);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_SLOT,
				ReportingDB.DB_COL_SLOT);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_TIMESTAMP,
				ReportingDB.DB_COL_TIMESTAMP);
		sReportsTablesProjectionMap.put(ReportingDB.DB_COL_TYPE,
				ReportingDB.DB_COL_TYPE);

		// Visits has a separate page-timestamp constant, but both timestamp names are "timestamp",
		// so the single timestamp entry covers that column.
		sVisitsTablesProjectionMap = new HashMap<String, String>();
		sVisitsTablesProjectionMap.put(ReportingDB.DB_COL_PAGE_ID,
				ReportingDB.DB_COL_PAGE_ID);
		sVisitsTablesProjectionMap.put(ReportingDB.DB_COL_TIMESTAMP,
				ReportingDB.DB_COL_TIMESTAMP);
	}
}
