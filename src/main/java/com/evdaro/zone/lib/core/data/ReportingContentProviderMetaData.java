package com.evdaro.zone.lib.core.data;

import android.net.Uri;

public class ReportingContentProviderMetaData {

	public static final String DB_NAME = "reporting.db";
	public static final int DB_VERSION = 2;

	public static final String REPORTS_TABLE = "reports";
	public static final String VISITS_TABLE = "visits";

	public static final class ReportsTableMetaData {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.reports";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.reports";

		public static Uri getContentURI(final String authority) {
			return Uri.parse("content://" + authority + "/"
					+ ReportingContentProviderMetaData.REPORTS_TABLE);
		}
	}
	
	public static final class VisitsTableData {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.visits";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.visits";

		public static Uri getContentURI(final String authority) {
			return Uri.parse("content://" + authority + "/"
					+ ReportingContentProviderMetaData.VISITS_TABLE);
		}
	}
	
	/**
	 * Only static members are used, so no instance is created.
	 */
	private ReportingContentProviderMetaData() {
		// private constructor
	}
}
