/*
 * Stores usage reports and page visits in a local SQLite database and exposes them through a
 * content provider, together with static helpers that other code calls with a Context. The helpers
 * build content URIs from the authority that onCreate reads, so they only work once the provider
 * has been created. Single report and visit writes go through AsyncQueryHandler, while reads,
 * clears and purges run synchronously through the ContentResolver. The resolver routes each URI to
 * query, insert, update or delete, which map it through sUriMatcher to the reports or visits table
 * opened by the nested helper, and changes call notifyChange on URIs that query registers its
 * cursors on.
 */
package com.evdaro.zone.lib.core.data;

import android.content.AsyncQueryHandler;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class ReportingDBContentProvider extends ContentProvider {
	private static final Logger log = Logger.getLogger(ReportingDBContentProvider.class);
	/**
	 * Token and cookie tag each async operation for AsyncQueryHandler callbacks; report operations
	 * use 1 and visit operations use 2.
	 */
	private static final String REPORTS_COOKIE = "REPORTS_COOKIE";
	private static final String VISITS_COOKIE = "VISITS_COOKIE";

	private static final int REPORTS_TOKEN = 1;
	private static final int VISITS_TOKEN = 2;
	/**
	 * Set by onCreate from a string resource and shared by every static helper, so it must be set
	 * before any helper builds a URI.
	 */
	private static String sAuthority;
	private DatabaseHelper mOpenHelper;
	/**
	 * Maps the four URI shapes to codes: 1 for reports, 2 for one report, 3 for visits and 4 for
	 * one visit; it is static and built in onCreate.
	 */
	private static UriMatcher sUriMatcher;
	
	/**
	 * Hashes the id followed by the timestamp with String.hashCode and takes Math.abs. A null id
	 * counts as empty, and a timestamp of zero or less is replaced by the current time, so such
	 * calls differ from call to call. Example: id "a" with timestamp 5 hashes "a5", which is
	 * 97*31+53 = 3060.
	 */
	public static long generateHashId(String id, long timestamp){
		if (null == id){
			id = "";
		}
		if (timestamp<=0){
			timestamp = System.currentTimeMillis();
		}
		return Math.abs((id + String.valueOf(timestamp)).hashCode());
	}
	
	/**
	 * The type argument is not used; it delegates to insertReportItem, and the two-argument form
	 * passes null for it.
	 */
	public static void insert(Context context, String type, ReportItem report){
		insertReportItem(context, report);
	}
	
	public static void insert(Context context, ReportItem report){
		insert(context, null, report);
	}
	
	/**
	 * Queues an insert of one report row without waiting for it; any error, including a null
	 * report or context, is caught and logged, so callers never see a failure.
	 */
	public static void insertReportItem(Context context, ReportItem report) {
		try{
				// Create reports content values
				ContentValues values = new ContentValues(); 
				//generate a key that follows insertion order when key ==-1
				if (report.getKey()== -1l){
					// The generated key is written back into the report, so the caller's object is
					// changed. Keys grow with each insert, so clearReportItems deletes only the
					// reports that were read before it.
					report.setKey(ReportingDB.nextKey());
				}
				// The key is always written, so the row's _id is the report key rather than an
				// autoincremented value.
				values.put(ReportingDBHelper.DB_COL_KEY_ID, report.getKey());
				values.put(ReportingDBHelper.DB_COL_TYPE, report.getType());
				values.put(ReportingDBHelper.DB_COL_ACTION, report.getAction());
				values.put(ReportingDBHelper.DB_COL_TIMESTAMP, report.getTimestamp());
				// Id, data and slot are added only when non-null; when left out they are stored as
				// NULL, since the table gives them no default.
				String id = report.getId();
				if (null != id ) {
					values.put(ReportingDBHelper.DB_COL_ID, id);
				}
				String data = report.getData();
				if (null != data) {
					values.put(ReportingDBHelper.DB_COL_DATA, data);
				}
				Integer slot = report.getSlot();
				if (null != slot) {
					values.put(ReportingDBHelper.DB_COL_SLOT, slot);
				}
				
	       		// start the insert
	  	       ContentResolver cr = context.getContentResolver();
		       // AsyncQueryHandler is abstract, so an empty anonymous subclass is made; it needs a
		       // Looper on the calling thread, and the exception thrown without one is caught
		       // below.
		       AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr) {
	  	        };
		       Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
		       queryHandler.startInsert(REPORTS_TOKEN, REPORTS_COOKIE, uri, values);
			
		} catch (Throwable t) {
			log.error("insertReportItem or update error="+t);
		}
	}
	
	/**
	 * Upserts the visit for one page: it reads the page's existing rows synchronously, then queues
	 * an update of their timestamp if any exist or an insert of a new row otherwise. Errors are
	 * logged, not thrown.
	 */
	public static void insertVisitItem(Context context, ClickItem visit) {
		try{
			
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			ContentValues values = new ContentValues();
			ContentResolver cr = context.getContentResolver();
			String[] selectionArgs = { visit.getPage() };
			// The literal column name matches DB_COL_PAGE_ID, and the same clause and args feed
			// the update, so every row for the page gets the new timestamp.
			String where ="page =  ? ";
			HashSet<ClickItem> visits =  getClickItems(context,where, selectionArgs);
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr) {
  	      };
			if (visits!=null && visits.size()>0){
				values.put(ReportingDBHelper.DB_COL_PAGE_TIMESTAMP, visit.getTimestamp());
				// start the update
				queryHandler.startUpdate(VISITS_TOKEN, VISITS_COOKIE, uri, values, where, selectionArgs);
			}else{
				// The new row's _id is the current time in milliseconds rather than an
				// autoincrement value.
				values.put(ReportingDBHelper.DB_COL_KEY_ID, System.currentTimeMillis());
				values.put(ReportingDBHelper.DB_COL_PAGE_ID, visit.getPage());
				values.put(ReportingDBHelper.DB_COL_PAGE_TIMESTAMP, visit.getTimestamp());
				// start the insert
				queryHandler.startInsert(VISITS_TOKEN, VISITS_COOKIE, uri, values);
			}	
			
		} catch (Throwable t) {
			log.error("insertVisitItem or update error="+t);
		}
	}

	/**
	 * Reads all reports synchronously, ordered by _id ascending, which the key scheme in
	 * insertReportItem keeps in insertion order. Nullable columns come back as null through the
	 * AllowNull getters, and the cursor is closed in finally.
	 */
	public static ArrayList<ReportItem> getReportItems(Context context) {
		String[] PROJECTION = new String[] {  ReportingDBHelper.DB_COL_KEY_ID,
					ReportingDBHelper.DB_COL_TYPE, ReportingDBHelper.DB_COL_ACTION, ReportingDBHelper.DB_COL_TIMESTAMP,
					ReportingDBHelper.DB_COL_ID,ReportingDBHelper.DB_COL_DATA, ReportingDBHelper.DB_COL_SLOT };
		
		Cursor cReports = null;
		ArrayList<ReportItem> reports = new ArrayList<ReportItem>();
		try{
			ContentResolver cr = context.getContentResolver();
			Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
			String orderBy = ReportingDBHelper.DB_COL_KEY_ID; // ASC
			
			cReports = cr.query(uri, PROJECTION, null, null, orderBy);
			
			CursorAccess cursor = new CursorAccess(cReports);
			
			while (cReports.moveToNext()) {
				ReportItem report = new ReportItem(cursor.getLong(ReportingDBHelper.DB_COL_KEY_ID), cursor.getInt(ReportingDBHelper.DB_COL_TYPE), cursor.getString(ReportingDBHelper.DB_COL_ACTION), cursor.getLong(ReportingDBHelper.DB_COL_TIMESTAMP), cursor.getStringAllowNull(ReportingDBHelper.DB_COL_ID), cursor.getStringAllowNull(ReportingDBHelper.DB_COL_DATA), cursor.getIntegerAllowNull(ReportingDBHelper.DB_COL_SLOT));
				reports.add(report);
			}
		} finally {
			safeClose(cReports);
		}
		return reports;
	}

	/**
	 * Collapses all visits into a map from page to timestamp; if two items share a page, the one
	 * iterated last wins, and HashSet iteration order is unspecified.
	 */
	public static HashMap<String,Long> getClickPages(Context context) {
		HashMap<String,Long> old_entries = new HashMap<String,Long>();
		HashSet<ClickItem> visits = getClickItems( context, null, null);
		
		for (ClickItem item : visits){
			old_entries.put(item.getPage(),item.getTimestamp());
		}
		
		return old_entries;
	}
	
	/**
	 * Queries the visits table synchronously with the caller's clause and args, where null for
	 * both means all rows; a null cursor yields an empty set. Set membership follows ClickItem's
	 * equals and hashCode.
	 */
	public static HashSet<ClickItem> getClickItems(Context context, String where, String[] selection) {
		String[] PROJECTION = new String[] {  ReportingDBHelper.DB_COL_PAGE_ID,  ReportingDBHelper.DB_COL_PAGE_TIMESTAMP };
		Cursor clicks = null;	
		HashSet<ClickItem> old_entries = new HashSet<ClickItem>();
		try{
			ContentResolver cr = context.getContentResolver();
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			String orderBy = ReportingDBHelper.DB_COL_KEY_ID; // ASC
			
			clicks = cr.query(uri, PROJECTION,where,selection, orderBy);
			
			CursorAccess cursor = new CursorAccess(clicks);
			if (null != clicks)
				while (clicks.moveToNext()) {
					ClickItem clickItem = new ClickItem(cursor.getString(ReportingDBHelper.DB_COL_PAGE_ID), cursor.getLong(ReportingDBHelper.DB_COL_PAGE_TIMESTAMP));
					old_entries.add(clickItem);
				}
		} finally {
			safeClose(clicks);
		}
		return old_entries;
	}	
	
	//Gets the most recent click in the visit table - based on timestamp OR 
	//most recent click for a given page if page passed in
	public static ClickItem getMostRecentClickItem(Context context, String page) {
		String[] PROJECTION = new String[] {  ReportingDBHelper.DB_COL_PAGE_ID,  ReportingDBHelper.DB_COL_PAGE_TIMESTAMP };
		Cursor click = null;	
		ClickItem clickItem = null;
		try{
			ContentResolver cr = context.getContentResolver();
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			// The LIMIT rides on the sort order, so at most one row comes back: the greatest
			// timestamp overall, or for the given page. No rows leaves the result null.
			if (null == page){
				click = cr.query(uri, PROJECTION,null,null, ReportingDBHelper.DB_COL_PAGE_TIMESTAMP+" DESC LIMIT 1");
			}else{
				click = cr.query(uri, PROJECTION,ReportingDBHelper.DB_COL_PAGE_ID+"= ? ",new String[]{page}, ReportingDBHelper.DB_COL_PAGE_TIMESTAMP+" DESC LIMIT 1");
			}
			
			CursorAccess cursor = new CursorAccess(click);
			if (null != click)
				while (click.moveToNext()) {
					clickItem = new ClickItem(cursor.getString(ReportingDBHelper.DB_COL_PAGE_ID), cursor.getLong(ReportingDBHelper.DB_COL_PAGE_TIMESTAMP));
				}
		} finally {
			safeClose(click);
		}
		return clickItem;
	}		
	
	/**
	 * Skips a null cursor, which the provider's query returns after a logged error.
	 */
	static void safeClose(Cursor c) {
		if (c != null)
			c.close();
	}

	/**
	 * Deletes reports synchronously. A null lastReport removes every row; otherwise only rows
	 * whose key is at most its key are removed. Example: key 42 gives "_id <= ? " with arg "42".
	 */
	public static void clearReportItems(Context context, ReportItem lastReport) {
		String whereClause = null;
		String[] whereArgs = null;
		if (lastReport != null) {
			whereClause = ReportingDBHelper.DB_COL_KEY_ID + " <= ? ";
			whereArgs = new String[] { Long.toString(lastReport.getKey()) };
		}
		ContentResolver cr = context.getContentResolver();
		Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
		cr.delete(uri, whereClause, whereArgs);

	}
	
	/**
	 * Deletes visits whose page is in entries, using one placeholder per entry; null or empty
	 * entries do nothing. Example: three entries build "page in (?,?,?," and deleteCharAt drops
	 * the trailing comma before ")" closes it.
	 */
	public static void purgeVisitItems(Context context, String[] entries) {
		if (entries!= null && entries.length>0){
			StringBuilder builder = new StringBuilder(ReportingDBHelper.DB_COL_PAGE_ID);
			builder.append(" in (");
			for (int i =0; i <entries.length; i++){
				builder.append("?,");
			}
            builder.deleteCharAt( builder.length() -1 );						
			builder.append(")");
			ContentResolver cr = context.getContentResolver();
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			cr.delete(uri, builder.toString(), entries);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		try{
			// Code 1 deletes from reports with the caller's clause, 2 limits the delete to the id
			// in the path and ANDs any clause, and 3 deletes from visits. Any other code throws
			// inside the try, so it is logged and 0 is returned.
			switch (sUriMatcher.match(uri)) {
			case 1:
				count = db.delete(ReportingDBHelper.DB_TABLE_REPORTS, where, whereArgs);
				break;
			case 2:
				// Example: "reports/7" has segments "reports" and "7", giving "_id=7", or "_id=7
				// AND (type=1)" when a where clause is passed.
				String segment = uri.getPathSegments().get(1);
				count = db.delete(ReportingDBHelper.DB_TABLE_REPORTS, ReportingDBHelper.DB_COL_KEY_ID + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			case 3:
				count = db.delete(ReportingDBHelper.DB_TABLE_VISITS, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
			}
		}catch (Exception e){
			log.error("Database deletion error:"+e);
		}
		// Observers of the URI are notified even when nothing was deleted or an error was logged.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Table URIs get directory MIME types and id URIs get item types; an unmatched URI throws
		// to the caller.
		switch (sUriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.sprintzone.reports";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.sprintzone.reports";
			break;
		case 3:
			type = "vnd.android.cursor.dir/vnd.sprintzone.visits";
			break;
		case 4:
			type = "vnd.android.cursor.item/vnd.sprintzone.visits";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId=0;
		Uri contentUri = null;
		try{
			// Codes 1 and 2 both insert into reports and 3 into visits. An unknown URI throws
			// inside the try and is logged, which leaves rowId at 0.
			switch (sUriMatcher.match(uri)) {
			case 1:
				contentUri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
				rowId = db.insert(ReportingDBHelper.DB_TABLE_REPORTS, null, initialValues);
				break;
			case 2:
				contentUri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
				rowId = db.insert(ReportingDBHelper.DB_TABLE_REPORTS, null, initialValues);
				break;
			case 3:
				contentUri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
				rowId = db.insert(ReportingDBHelper.DB_TABLE_VISITS, null, initialValues);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}catch (Exception e){
			log.error("Database insert error:"+e);
		}
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success. The returned URI appends that id, so row 15 gives the reports URI with /15
		// added.
		if (rowId > 0) {
			Uri reportUri = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(reportUri, null);
			return reportUri;
		}
		log.error("Failed to insert row into " + uri);
		return null;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ReportingDBContentProvider.ReportingDBHelper(getContext());
		// The authority is kept in a static field, so the static helpers use whatever value the
		// latest created provider set.
		sAuthority = getContext().getResources().getString(R.string.reportingdb_provider);
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "#" matches a numeric segment, so "reports/12" gives code 2, while "reports/abc" matches
		// nothing.
		sUriMatcher.addURI(sAuthority, "reports", 1);
		sUriMatcher.addURI(sAuthority, "reports/#", 2);
		sUriMatcher.addURI(sAuthority, "visits", 3);
		sUriMatcher.addURI(sAuthority, "visits/#", 4);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Unknown codes throw here, before the try, so they reach the caller rather than being
		// logged.
		switch (sUriMatcher.match(uri)) {
		case 1:
			qb.setTables(ReportingDBHelper.DB_TABLE_REPORTS);
			qb.setProjectionMap(ReportingContentProviderUtil.sReportsTablesProjectionMap);
			break;
		case 2:
			qb.setTables(ReportingDBHelper.DB_TABLE_REPORTS);
			qb.setProjectionMap(ReportingContentProviderUtil.sReportsTablesProjectionMap);
			// The id from the path goes into the WHERE clause, and the builder ANDs the caller's
			// selection onto it.
			qb.appendWhere(ReportingDBHelper.DB_COL_KEY_ID + "=" + uri.getPathSegments().get(1));
			break;
		case 3:
			qb.setTables(ReportingDBHelper.DB_TABLE_VISITS);
			qb.setProjectionMap(ReportingContentProviderUtil.sVisitsTablesProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor c = null;
		try{
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
			// Registers the cursor on the URI, so notifyChange from delete, insert and update lets
			// its observers reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}catch (Throwable t){
			log.error("Database Query err:"+t);
		}	
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		try{
			// Code 2 updates one report by the id in the path, ANDed with any clause as in delete.
			// An unknown URI throws inside the try, so 0 is returned.
			switch (sUriMatcher.match(uri)) {
			case 1:
				count = db.update(ReportingDBHelper.DB_TABLE_REPORTS, values, where, whereArgs);
				break;
			case 2:
				String rowId = uri.getPathSegments().get(1);
				count = db.update(ReportingDBHelper.DB_TABLE_REPORTS, values,
						ReportingDBHelper.DB_COL_KEY_ID + "=" + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			case 3:
				count = db.update(ReportingDBHelper.DB_TABLE_VISITS, values, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Notification happens only when the update ran without an exception.
			getContext().getContentResolver().notifyChange(uri, null);
		}catch (Throwable t){
			log.error("Database update err:"+t);
		}	
		return count;
	}

	/**
	 * Names the tables and columns and creates and upgrades the schema at database version 2.
	 */
	protected static class ReportingDBHelper extends DatabaseHelper {
		public static final String DB_TABLE_REPORTS = "reports";
		public static final String DB_TABLE_VISITS = "visits";

		public static final String[] ALL_TABLES = new String[] {DB_TABLE_REPORTS, DB_TABLE_VISITS};
		
		// Reports table columns
		public static final String DB_COL_KEY_ID = "_id";
		public static final String DB_COL_TYPE = "type";
		public static final String DB_COL_ACTION = "action";
		public static final String DB_COL_TIMESTAMP = "timestamp";
		public static final String DB_COL_ID = "id";
		public static final String DB_COL_DATA = "data";
		public static final String DB_COL_SLOT = "slot";
		public static final String DB_COL_SEQUENCE = "sequence";
		
		// Visits table columns
		public static final String DB_COL_PAGE_ID = "page";
		/**
		 * Visits reuse the column name "timestamp", so this constant equals DB_COL_TIMESTAMP.
		 */
		public static final String DB_COL_PAGE_TIMESTAMP = "timestamp";

		public ReportingDBHelper(Context context) {
			// The file is reporting.db, prefixed with the app namespace when Utils' brand check
			// passes. Version 2 makes older files go through onUpgrade.
			super(context, Utils.isSprintPostPaidBrand(context)? (CoreZone
					.getAppNamespaceFilenamePrefix() + "reporting.db") : "reporting.db", null, 2);
		}

		/**
		 * Creates the underlying database with table name and column names
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables are built through TableSpec; an SQLException is logged, not rethrown.
			try {
				for(TableSpec create: new TableSpec[]{
					new TableSpec(DB_TABLE_REPORTS, new String[] {
						DB_COL_KEY_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT",
						DB_COL_TYPE + " INTEGER NOT NULL",
						DB_COL_ACTION + " TEXT",
						DB_COL_TIMESTAMP + " INTEGER NOT NULL",
						DB_COL_ID + " TEXT",
						DB_COL_DATA + " TEXT",
						DB_COL_SLOT + " INTEGER"
					}),
					new TableSpec(DB_TABLE_VISITS, new String[] {
						DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
						DB_COL_PAGE_ID + " TEXT",
						DB_COL_PAGE_TIMESTAMP + " INTEGER NOT NULL"
					})	
				}){
					create.create(db);
				}
			} catch (SQLException e) {
				log.error("SQL Exception - Failed to create database="+e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    log.info("Zone upgrading database from " + oldVersion + " to " + newVersion);
		    try {
		    	//version 2 includes visits table, which may or may not exist in a db
		    	log.info("Zone database upgraded from version " + oldVersion + " to "+ newVersion);
			    // Only the visits table is added, and only when sqlite_master lacks it, so a file
			    // that already has it is left unchanged.
			    if (!isVisitsTableExists(db)){
			    	db.execSQL("create table visits (_id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT NOT NULL, timestamp INTEGER NOT NULL);");				    
			    }

		    } catch (Exception ex) {
			    log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);
			    // if the upgrade fails, drop and recreate the tables
			    DatabaseHelper.dropTables(db, ALL_TABLES);
			    onCreate(db);
		    }
		    log.info("Database upgraded from " + oldVersion + " to " + newVersion+".");			
		}
		
		/**
		 * Counts sqlite_master rows of type table named visits: a count above zero means the table
		 * exists, and an empty cursor means it does not.
		 */
		private  boolean isVisitsTableExists(SQLiteDatabase db) {
		    Cursor c = null;
		    int count = 0;
		    try {
		        c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
		                        new String[] {"table", "visits"});
		        if (!c.moveToFirst()) {
		            return false;
		        }
		        count = c.getInt(0);
		    } finally {
		        if (c!=null) c.close();
		    }
		    return count>0;
		}		
	}// DB Helper class
}
