/*
 * Exposes three SQLite tables (user views, items and notifications) through an Android
 * ContentProvider that is addressed by content URIs. initialize builds the authority string and
 * the static URI matcher. It has to run before getAuthority, the metadata Uri getters, or any
 * query, insert, update, delete or getType call, because those read the authority or the matcher.
 * onCreate builds the nested helper, and the helper's onCreate lays out the tables. Each CRUD
 * method maps the matched URI code to a table, calls SQLiteDatabase and notifies observers of the
 * change. Some matched paths name no table: they carry raw SQL in the selection argument, or they
 * pick a stricter insert variant.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.DistinctItemsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.ItemsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.NotificationsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.PurgeFeaturesViewMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.PurgeNotificationsMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.UserViewsTableMetaData;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public class AuxillaryContentDBProvider extends ContentProvider {
    private static Logger log = Logger.getLogger(AuxillaryContentDBProvider.class);
    
    /**
     * Opens the auxiliary database file and creates its schema. The DB_COL_ and DB_TABLE_ names
     * are shared by the table definitions, the URI matcher paths and the provider's switch cases.
     */
    protected static class AuxillaryContentDBHelper extends DatabaseHelper {
        public static final String DB_COL_ACTION = "action";
        public static final String DB_COL_BITMAP = "bitmap";
        public static final String DB_COL_COST = "cost";
        public static final String DB_COL_ENABLED = "enabled";
        public static final String DB_COL_EXPIRES = "expires";
        public static final String DB_COL_EXTRA = "extra";
        public static final String DB_COL_FEATURE_ID = "featureId";
        public static final String DB_COL_HEADER = "header";
        public static final String DB_COL_ID = "id";
        public static final String DB_COL_IMG_ID = "imgId";
        public static final String DB_COL_KEY_ID = "_id";
        public static final String DB_COL_NAME = "name";
        public static final String DB_COL_PAGE = "page";
        public static final String DB_COL_RATING = "rating";
        public static final String DB_COL_SEQUENCE = "sequence";
        public static final String DB_COL_STYLESHEET = "stylesheet";
        public static final String DB_COL_TEMPLATE = "template";
        public static final String DB_COL_TEXT = "text";
        public static final String DB_COL_TIMESTAMP = "timestamp";
        public static final String DB_COL_TITLE = "title";
        public static final String DB_COL_TYPE = "type";
        public static final String DB_COL_URI = "uri";
        public static final String DB_COL_VALUE = "value";
        public static final String DB_COL_VERSION = "version";
        public static final String DB_TABLE_ITEMS = "items";
        public static final String DB_TABLE_NOTIFICATIONS = "notifications";
        public static final String DB_TABLE_USER_VIEWS = "user_views";
        
        /**
         * Tables dropped as a group when the upgrade's catch path rebuilds the schema from
         * scratch.
         */
        public static final String[] ALL_TABLES = new String[] {
                DB_TABLE_USER_VIEWS, DB_TABLE_NOTIFICATIONS, DB_TABLE_ITEMS
            };

        private final Logger log = Logger.getLogger(AuxillaryContentDBHelper.class);
        
        /**
         * The file name gets the app namespace prefix only when Utils' brand check on this context
         * returns true; otherwise it is plain DB_NAME. The two cases therefore open separate
         * database files. No cursor factory is passed, and DB_VERSION is handed over as the schema
         * version.
         */
        private AuxillaryContentDBHelper(Context context) {
            super(context, 
                    Utils.isSprintPostPaidBrand(context)
                            ? CoreZone.getAppNamespaceFilenamePrefix() + AuxillaryContentDBProviderMetaData.DB_NAME
                            : AuxillaryContentDBProviderMetaData.DB_NAME, 
                    null, AuxillaryContentDBProviderMetaData.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // user_views has no key column, so its rows carry only the SQLite rowid. items and
                // notifications declare an autoincrementing _id, which insert appends to the
                // returned Uri. items requires id, page, sequence and type, while notifications
                // has no NOT NULL column at all.
                TableSpec[] tables = new TableSpec[] {
                    new TableSpec(DB_TABLE_USER_VIEWS, new String[] {
                        DB_COL_TYPE + " TEXT NOT NULL",
                        DB_COL_ID + " TEXT NOT NULL",
                        DB_COL_TIMESTAMP + " INTEGER NOT NULL"
                    }),
                    new TableSpec(DB_TABLE_ITEMS, new String[] {
                        DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
                        DB_COL_ID + " TEXT NOT NULL",
                        DB_COL_PAGE + " TEXT NOT NULL",
                        DB_COL_SEQUENCE + " INTEGER NOT NULL",
                        DB_COL_TYPE + " TEXT NOT NULL",
                        DB_COL_TEMPLATE + " TEXT",
                        DB_COL_TITLE + " TEXT",
                        DB_COL_HEADER + " TEXT",
                        DB_COL_TEXT + " TEXT",
                        DB_COL_ACTION + " TEXT",
                        DB_COL_URI + " TEXT",
                        DB_COL_EXTRA + " TEXT",
                        DB_COL_COST + " TEXT",
                        DB_COL_RATING + " INTEGER",
                        DB_COL_IMG_ID + " INTEGER",
                        DB_COL_STYLESHEET + " TEXT"
                    }),
                    new TableSpec(DB_TABLE_NOTIFICATIONS, new String[] {
                        DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
                        DB_COL_ID + " TEXT",
                        DB_COL_SEQUENCE + " INTEGER",
                        DB_COL_TITLE + " TEXT",
                        DB_COL_HEADER + " TEXT",
                        DB_COL_TEXT + " TEXT",
                        DB_COL_ACTION + " TEXT",
                        DB_COL_URI + " TEXT",
                        DB_COL_EXTRA + " TEXT",
                        DB_COL_EXPIRES + " INTEGER",
                        DB_COL_IMG_ID + " INTEGER",
                        DB_COL_STYLESHEET + " TEXT"
                    })
                };
                
                // Tables are created in array order. An SQLException from one of them is caught
                // outside the loop, so any tables after it are not created in this call; the error
                // is logged and not rethrown.
                for (TableSpec table : tables) {
                    table.create(db);
                }
            } catch (SQLException e) {
                log.error("SQL Exception - Failed to create database", e);
            }
        }
        
        /**
         * Keeps existing tables and rows, because the try block only logs. If that block throws,
         * every table in ALL_TABLES is dropped and onCreate rebuilds an empty schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log.info("Zone upgrading database from " + oldVersion + " to " + newVersion);

            try {
                log.info("Zone database upgraded from version " +
                        oldVersion + " to " + newVersion);
            } catch (Exception ex) {
                log.error("Error upgrading Zone database from version " +
                        oldVersion + " to " + newVersion, ex);
                dropTables(db, ALL_TABLES);
                onCreate(db);
            }

            log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");
        }
    }
    
    /**
     * Built in onCreate; every CRUD method gets its SQLiteDatabase through this helper.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Static and shared by every provider instance. It stays null until initialize runs, so a CRUD
     * call made before that fails when it tries to match the Uri.
     */
    private static UriMatcher sUriMatcher;
    /**
     * Set only by initialize; getAuthority refuses to hand out the null value.
     */
    private static String sAuthority = null;
    
    /**
     * Throws IllegalStateException rather than returning null, so a Uri can never be built with a
     * missing authority.
     */
    public static String getAuthority() {
        if (sAuthority == null)
            throw new IllegalStateException("No Authority ContentProvider has been initialized yet.");
        return sAuthority;
    }
    
    /**
     * Calling it again replaces both the authority and the matcher, using the current context's
     * package name.
     */
    public static void initialize(Context context) {
        // For a package named com.example.app, the authority becomes
        // com.example.app.AuxillaryContentDBProvider.
        sAuthority = context.getPackageName() + ".AuxillaryContentDBProvider";
        log.debug("################## Inititalizing AuxillaryContentDBProvider with authority " + sAuthority);
        // With NO_MATCH, unregistered paths match to -1, and each switch's default case turns that
        // into IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, 
                AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR);
        // The # wildcard matches one numeric segment. For example, user_views/12 maps to the
        // single-row code, while user_views alone maps to the collection code.
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS + "/#", 
                AuxillaryContentDBProviderUtil.SINGLE_USERVIEWS_TABLE_URI_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, 
                AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS + "/#", 
                AuxillaryContentDBProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR);
        // The dummy paths name no real table. They route to raw-SQL queries, replaceOrThrow,
        // insertOrThrow, or execSQL purges in the methods below.
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBProviderMetaData.DUMMY_NOTIFICATIONS_TABLE, 
                AuxillaryContentDBProviderUtil.DISTINCT_NOTIFICATIONS_TABLE_URI_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_ITEMS, 
                AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_ITEMS + "/#", 
                AuxillaryContentDBProviderUtil.SINGLE_ITEMS_TABLE_URI_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBProviderMetaData.DUMMY_ITEMS_TABLE, 
                AuxillaryContentDBProviderUtil.DISTINCT_ITEMS_TABLE_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBProviderMetaData.DUMMY_PURGEFEATUREVIEW_TABLE, 
                AuxillaryContentDBProviderUtil.DISTINCT_PURGE_FEATURE_VIEW_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBProviderMetaData.DUMMY_PURGENOTIFICATIONVIEW_TABLE, 
                AuxillaryContentDBProviderUtil.DISTINCT_PURGE_NOTIFICATIONS_VIEW_INDICATOR);
        sUriMatcher.addURI(sAuthority, AuxillaryContentDBProviderMetaData.DUMMY_USERVIEWS_TABLE, 
                AuxillaryContentDBProviderUtil.DISTINCT_USERVIEWS_TABLE_INSERT_OR_THROW_INDICATOR);
    }
    
    /**
     * Only collection Uris are accepted, and the where clause and its args choose the rows.
     * Single-row, dummy and unknown Uris throw IllegalArgumentException. Observers of the passed
     * Uri are notified even when zero rows were deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (sUriMatcher.match(uri)) {
            case AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR:
                rowsDeleted = db.delete(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, where, whereArgs);
                break;
            case AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
                rowsDeleted = db.delete(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, where, whereArgs);
                break;
            case AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR:
                rowsDeleted = db.delete(AuxillaryContentDBHelper.DB_TABLE_ITEMS, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }
    
    /**
     * Collection codes return the dir MIME type and numeric single-row codes return the item type,
     * using strings from the metadata classes. The dummy notifications path has no case here, so
     * it reaches the default throw.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR:
                return UserViewsTableMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.SINGLE_USERVIEWS_TABLE_URI_INDICATOR:
                return UserViewsTableMetaData.CONTENT_ITEM_TYPE;
            case AuxillaryContentDBProviderUtil.DISTINCT_USERVIEWS_TABLE_INSERT_OR_THROW_INDICATOR:
                return UserViewsTableInsertOrThrowMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
                return NotificationsTableMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR:
                return NotificationsTableMetaData.CONTENT_ITEM_TYPE;
            case AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR:
                return ItemsTableMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.SINGLE_ITEMS_TABLE_URI_INDICATOR:
                return ItemsTableMetaData.CONTENT_ITEM_TYPE;
            case AuxillaryContentDBProviderUtil.DISTINCT_ITEMS_TABLE_INDICATOR:
                return DistinctItemsTableMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.DISTINCT_PURGE_FEATURE_VIEW_INDICATOR:
                return PurgeFeaturesViewMetaData.CONTENT_TYPE;
            case AuxillaryContentDBProviderUtil.DISTINCT_PURGE_NOTIFICATIONS_VIEW_INDICATOR:
                return PurgeNotificationsMetaData.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * On a single-row Uri the numeric id is not used. The row goes into the table named by the
     * path and receives a fresh key.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // tableUri is the collection Uri whose end the new row id is appended to after the switch.
        Uri tableUri = null;
        long rowId = 0;
        switch (sUriMatcher.match(uri)) {
        case AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR:
            tableUri = UserViewsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, null, values);
            break;
        case AuxillaryContentDBProviderUtil.SINGLE_USERVIEWS_TABLE_URI_INDICATOR:
            tableUri = UserViewsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, null, values);
            break;
        // This path writes into user_views and reports the plain user_views Uri. A failed insert
        // throws SQLException from insertOrThrow instead of returning -1.
        case AuxillaryContentDBProviderUtil.DISTINCT_USERVIEWS_TABLE_INSERT_OR_THROW_INDICATOR:
            tableUri = UserViewsTableMetaData.getContentType();
            rowId = db.insertOrThrow(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, null, values);
            break;
        case AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            tableUri = NotificationsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, null, values);
            break;
        case AuxillaryContentDBProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR:
            tableUri = NotificationsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, null, values);
            break;
        // replaceOrThrow removes any row that conflicts on a unique key, here _id, before
        // inserting. So ContentValues carrying an existing _id overwrites that notification
        // instead of adding a second one.
        case AuxillaryContentDBProviderUtil.DISTINCT_NOTIFICATIONS_TABLE_URI_INDICATOR:
            tableUri = NotificationsTableMetaData.getContentType();
            rowId = db.replaceOrThrow(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, null, values);
            break;
        case AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR:
            tableUri = ItemsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_ITEMS, null, values);
            break;
        case AuxillaryContentDBProviderUtil.SINGLE_ITEMS_TABLE_URI_INDICATOR:
            tableUri = ItemsTableMetaData.getContentType();
            rowId = db.insert(AuxillaryContentDBHelper.DB_TABLE_ITEMS, null, values);
            break;
        // Inserts into items and throws on failure instead of returning -1, for example when a NOT
        // NULL column such as page is missing.
        case AuxillaryContentDBProviderUtil.DISTINCT_ITEMS_TABLE_INDICATOR:
            tableUri = ItemsTableMetaData.getContentType();
            rowId = db.insertOrThrow(AuxillaryContentDBHelper.DB_TABLE_ITEMS, null, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        if (rowId > 0) {
            Uri insertedContentUri = ContentUris.withAppendedId(tableUri, rowId);
            getContext().getContentResolver().notifyChange(insertedContentUri, null);
            return insertedContentUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only builds the helper and returns true. The database is first requested inside the CRUD
     * methods.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new AuxillaryContentDBHelper(getContext());
        return true;
    }

    /**
     * Collection paths build a table query from the caller's projection, selection, args and sort
     * order. Single-row paths have no case, so they throw like unknown ones. Every
     * RuntimeException, including that throw and SQL errors, is logged and the method returns
     * null, so callers must handle a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor aCursor = null;
        // Set when the selection is a raw SQL statement run directly instead of a table query
        boolean isDeclarativeSql = false;
        SQLiteQueryBuilder aLocalSqliteQueryBuilder;
        try {
            SQLiteDatabase database = mOpenHelper.getReadableDatabase();
            aLocalSqliteQueryBuilder = new SQLiteQueryBuilder();
            
            switch(sUriMatcher.match(uri)) {
                case AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR:
                    aLocalSqliteQueryBuilder.setTables(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS);
                    // Columns requested by the caller are translated through this map before the
                    // SQL is built.
                    aLocalSqliteQueryBuilder.setProjectionMap(AuxillaryContentDBProviderUtil.sUserViewsTablesProjectionMap);
                    break;
                case AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
                    aLocalSqliteQueryBuilder.setTables(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS);
                    aLocalSqliteQueryBuilder.setProjectionMap(AuxillaryContentDBProviderUtil.sNotificationsTablesProjectionMap);
                    break;
                // Here selection is a complete SQL statement run as is. selectionArgs, projection
                // and sortOrder are ignored, and the cursor gets no notification Uri.
                case AuxillaryContentDBProviderUtil.DISTINCT_NOTIFICATIONS_TABLE_URI_INDICATOR:
                    isDeclarativeSql = true;
                    aCursor = database.rawQuery(selection, null);
                    break;
                case AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR:
                    aLocalSqliteQueryBuilder.setTables(AuxillaryContentDBHelper.DB_TABLE_ITEMS);
                    aLocalSqliteQueryBuilder.setProjectionMap(AuxillaryContentDBProviderUtil.sItemsTablesProjectionMap);
                    break;
                // The purge paths run selection as a statement that returns no rows, through
                // execSQL. aCursor stays null, so query returns null even when the purge succeeds.
                case AuxillaryContentDBProviderUtil.DISTINCT_PURGE_FEATURE_VIEW_INDICATOR:
                    isDeclarativeSql = true;
                    database.execSQL(selection);
                    break;
                case AuxillaryContentDBProviderUtil.DISTINCT_PURGE_NOTIFICATIONS_VIEW_INDICATOR:
                    isDeclarativeSql = true;
                    database.execSQL(selection);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            
            if(!isDeclarativeSql) {
                aCursor = aLocalSqliteQueryBuilder.query(database, projection, selection, selectionArgs,
                        null, null, sortOrder);
                // Registers the cursor on the queried Uri. delete and update notify that same Uri,
                // and insert notifies a row Uri beneath the collection.
                aCursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch(RuntimeException runtimeException) {
            log.error("Database Query err:"+runtimeException);			
        }
        return aCursor;
    }

    /**
     * Like delete, this accepts only collection Uris and applies values to the rows that where
     * selects. It returns the affected-row count and notifies observers of the passed Uri even
     * when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (sUriMatcher.match(uri)) {
            case AuxillaryContentDBProviderUtil.USERVIEWS_TABLE_COLLECTION_URI_INDICATOR:
                rowsUpdated = db.update(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS, values, where, whereArgs);
                break;
            case AuxillaryContentDBProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
                rowsUpdated = db.update(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, values, where, whereArgs);
                break;
            case AuxillaryContentDBProviderUtil.ITEMS_TABLE_COLLECTION_URI_INDICATOR:
                rowsUpdated = db.update(AuxillaryContentDBHelper.DB_TABLE_ITEMS, values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
