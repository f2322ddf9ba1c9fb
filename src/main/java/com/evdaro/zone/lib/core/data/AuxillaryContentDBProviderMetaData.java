/*
 * Holds the database file name and schema version, plus the MIME type strings and a lazily built
 * content Uri for each path the provider routes. Each getContentType builds its Uri on the first
 * call from the provider's authority and caches it in a static field.
 * AuxillaryContentDBProvider.initialize must therefore have run first, or getAuthority throws
 * IllegalStateException. Later calls return the cached Uri, keeping the authority seen on that
 * first call.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentResolver;
import android.net.Uri;

public class AuxillaryContentDBProviderMetaData {

	// * DB Constants:
    // DB_NAME & DB_VERSION
	public static final String DB_NAME = "zone_aux.db";
	/**
	 * Passed to the helper as the schema version, alongside DB_NAME.
	 */
	public static final int DB_VERSION = 100;
	// DB Table Names
	public static final String DUMMY_USERVIEWS_TABLE = "dummy_userviews_tbl";
	/**
	 * These path names are registered in the provider's URI matcher, but no tables with these
	 * names are created; they only select special handling in the provider.
	 */
	public static final String DUMMY_ITEMS_TABLE = "dummy_items_tbl";
	public static final String DUMMY_PURGEFEATUREVIEW_TABLE = "purgefeature_tbl";
	public static final String DUMMY_PURGENOTIFICATIONVIEW_TABLE = "purge_notify_tbl";
	public static final String DUMMY_NOTIFICATIONS_TABLE = "dummy_notifications_tbl";

	/**
	 * Describes the user-views insert-or-throw path. Its Uri addresses the dummy path, but the
	 * provider's insert reports the new row under the plain user_views Uri instead.
	 */
	public static final class UserViewsTableInsertOrThrowMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		/**
		 * The dir base type is vnd.android.cursor.dir, so this string is that prefix, a slash, the
		 * vendor segment and the path name; the item type below uses vnd.android.cursor.item
		 * instead.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + DUMMY_USERVIEWS_TABLE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + DUMMY_USERVIEWS_TABLE;

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/" + DUMMY_USERVIEWS_TABLE);
			}
			return sContentUri;
		}
	}
	
	/**
	 * Collection Uri of user_views. The provider's insert appends new row ids to it for every
	 * user-views path.
	 */
	public static final class UserViewsTableMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + "user_views";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + "user_views";

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/user_views");
			}
			return sContentUri;
		}
	}

	public static final class NotificationsTableMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + "notifications";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + "notifications";

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/notifications");
			}
			return sContentUri;
		}
	}

	/**
	 * Its Uri routes to raw-SQL queries and to replaceOrThrow inserts on notifications in the
	 * provider.
	 */
	public static final class DistinctNotificationsTableMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + DUMMY_NOTIFICATIONS_TABLE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + DUMMY_NOTIFICATIONS_TABLE;

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/" + DUMMY_NOTIFICATIONS_TABLE);
			}
			return sContentUri;
		}
	}

	/**
	 * Collection Uri of items. insert appends row ids to it, including for rows added through the
	 * distinct items path.
	 */
	public static final class ItemsTableMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + "items";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + "items";

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/items");
			}
			return sContentUri;
		}
	}

	/**
	 * Its Uri routes to insertOrThrow on items, which raises SQLException on failure instead of
	 * returning -1.
	 */
	public static final class DistinctItemsTableMetaData {
		
		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + DUMMY_ITEMS_TABLE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + DUMMY_ITEMS_TABLE;

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/" + DUMMY_ITEMS_TABLE);
			}
			return sContentUri;
		}
	}
	
	
	/**
	 * Its Uri routes to a query call that runs the selection through execSQL and returns a null
	 * cursor.
	 */
	public static final class PurgeFeaturesViewMetaData {
		
		PurgeFeaturesViewMetaData() {}

		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + DUMMY_PURGEFEATUREVIEW_TABLE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + DUMMY_PURGEFEATUREVIEW_TABLE;

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/" + DUMMY_PURGEFEATUREVIEW_TABLE);
			}
			return sContentUri;
		}
	}
	
	/**
	 * Its Uri routes to a query call that runs the selection through execSQL and returns a null
	 * cursor.
	 */
	public static final class PurgeNotificationsMetaData {
		
		PurgeNotificationsMetaData() {}

		// Uri & Content Type definitions
		private static Uri sContentUri = null;
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sprintzone." + DUMMY_PURGENOTIFICATIONVIEW_TABLE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sprintzone." + DUMMY_PURGENOTIFICATIONVIEW_TABLE;

		public static Uri getContentType() {
			if (sContentUri == null) {
				sContentUri = Uri.parse("content://" + AuxillaryContentDBProvider.getAuthority() + "/" + DUMMY_PURGENOTIFICATIONVIEW_TABLE);
			}
			return sContentUri;
		}
	}

}
