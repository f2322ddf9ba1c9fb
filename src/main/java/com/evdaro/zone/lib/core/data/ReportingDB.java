/*
 * SQLite helper for the reports and visits tables. The static insert records a crash-report
 * breadcrumb and passes the report to the content provider. insertReportItem gives an unsaved
 * report a time-based key and writes its row. getReportItems reads rows back in key order as
 * ReportItems, and clearReportItems deletes rows up to a given item's key. Reading a batch and
 * then passing its last item to clearReportItems removes that batch, while rows with larger keys
 * stay.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evdaro.psdg.android.commons.CrashReport;
import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ReportingDB extends DatabaseHelper {
	private final Logger log = Logger.getLogger(ReportingDB.class);

	/**
	 * Shared by all instances in the process; it holds the last key handed out by nextKey.
	 */
	private static long lastKey = 0;

	/**
	 * Uses the current time unless that would not exceed the last key. Example: two calls in
	 * millisecond 1000 give 1000 and then 1001; if the clock then reads 990, the next key is 1002.
	 * Being synchronized on the class keeps concurrent callers from getting the same key.
	 */
	static synchronized long nextKey() {
		long key = System.currentTimeMillis();
		if (key <= lastKey) {
			key = lastKey + 1;
		}
		lastKey = key;
		return key;
	}
    
    public static final String DB_NAME = "reporting.db";
    public static final int DB_VERSION = 2;
    
    // tables
    public static final String DB_TABLE_REPORTS = "reports";
    public static final String DB_TABLE_VISITS = "visits";
    
    /**
     * onUpgrade drops every table in this list before rebuilding after a failed upgrade.
     */
    public static final String[] ALL_TABLES = { DB_TABLE_REPORTS, DB_TABLE_VISITS };
    
    // columns
    public static final String DB_COL_KEY_ID = "_id";

	/*
	 * report table columns
	 */
    public static final String DB_COL_TYPE = "type";
    public static final String DB_COL_ACTION = "action";
    public static final String DB_COL_ID = "id";
    public static final String DB_COL_DATA = "data";
    public static final String DB_COL_TIMESTAMP = "timestamp";
    public static final String DB_COL_SLOT = "slot";

	/*
	 * visits table columns
	 */
    public static final String DB_COL_PAGE_ID = "page";
    /**
     * Same string as DB_COL_TIMESTAMP, so both tables name their time column "timestamp".
     */
    public static final String DB_COL_PAGE_TIMESTAMP = "timestamp";
    public static final String DB_COL_SEQUENCE = "sequence";
    
    public ReportingDB(final Context context) {
        // When the brand check on the context passes, the file name gets CoreZone's namespace
        // prefix, so that brand uses a different database file.
        super(context, Utils.isSprintPostPaidBrand(context) ? CoreZone.getAppNamespaceFilenamePrefix() + DB_NAME : DB_NAME, null, DB_VERSION);

    }

    @Override
    public void close() {
    	super.close();
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
    	try {
    		TableSpec[] tables = { new TableSpec(DB_TABLE_REPORTS, 
                            new String[]{
                               String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT", 
                                        DB_COL_KEY_ID),
                               String.format("%s INTEGER NOT NULL", 
                                        DB_COL_TYPE),
                                String.format("%s TEXT", 
                                        DB_COL_ACTION),  
                               String.format("%s INTEGER NOT NULL", 
                                        DB_COL_TIMESTAMP),
                               String.format("%s TEXT", 
                                        DB_COL_ID),
                               String.format("%s TEXT", 
                                        DB_COL_DATA),
                                String.format("%s INTEGER", 
                                        DB_COL_SLOT),
                             }),
                          new TableSpec(DB_TABLE_VISITS, 
                            new String[]{
                               String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT",
									   DB_COL_KEY_ID),
                               String.format("%s TEXT", 
                                       DB_COL_PAGE_ID),  
                               String.format("%s INTEGER NOT NULL", 
                                        DB_COL_PAGE_TIMESTAMP),
                             }) };
			
            for (TableSpec table: tables) {
                table.create(db);
            }
    	} catch (SQLException e) {
    		log.error("SQL Exception - Failed to create database", e);
    	}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("Zone upgrading database from " + oldVersion + " to "
				+ newVersion);
		try {
			if(!isVisitsTableExists(db)) {
				db.execSQL("create table "
					+ DB_TABLE_VISITS
					+ " ("
					+ BaseColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DB_COL_PAGE_ID
					+ " TEXT "
					+ "NOT NULL, "
					+ DB_COL_PAGE_TIMESTAMP
					+ " INTEGER " + "NOT NULL);");
			}
			log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
		} catch (Exception ex) {
			log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);
			dropTables(db, ALL_TABLES);
            onCreate(db);
		}
		log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");
	}

	/**
	 * Counts sqlite_master rows that are tables named visits. A count above zero means the table
	 * exists, and an empty cursor counts as false.
	 */
	private boolean isVisitsTableExists(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
					new String[] { "table", DB_TABLE_VISITS });
			if (!c.moveToFirst())
				return false;
			return (c.getInt(0) > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

    
    public static void insert(final Context context, final String id, final ReportItem report) {
        // The breadcrumb records key, type, action, data, id and timestamp before the content
        // provider stores the report.
        CrashReport.addBreadCrumb("User clicked key:" + report.getKey() +
                ":Type:" + report.getType() + ":Action:" 
                   + report.getAction() + ":Data:" + report.getData()
                   +":For the id:"+report.getId()+ " time stamp:" +report.getTimestamp());
    	ReportingDBContentProvider.insertReportItem(context, report);
    }
    
	public static void insert(Context context, ReportItem report) {
		insert(context, null, report);
	}
    /**
     * A caught Throwable is only logged, so a failed insert returns normally. By then an unsaved
     * report may already hold its new key, because the key is set on the object passed in.
     */
    public void insertReportItem(ReportItem report) {
    	

        try {
        	final ContentValues values = new ContentValues();
        	// Unsaved items get the current time in milliseconds as their primary key, moved past
        	// the last key handed out so inserts in the same millisecond get distinct keys.
        	if (report.getKey() == ReportItem.NO_KEY) {		
        		long key = nextKey();
        		report.setKey(key);
        	}
            // The key is written into _id explicitly, so rows sort by this time-based key rather
            // than by SQLite's own counter.
            values.put(DB_COL_KEY_ID, report.getKey());
            values.put(DB_COL_TYPE, report.getType());
            values.put(DB_COL_ACTION, report.getAction());
            values.put(DB_COL_TIMESTAMP, report.getTimestamp());
            CrashReport.addBreadCrumb("User clicked key:" + report.getKey() +
                    ":Type:" + report.getType() + ":Action:" 
                       + report.getAction() + ":Data:" + report.getData()
                       +":For the id:"+report.getId());
            
            String id = report.getId();
            // Null id, data and slot are left out of the values, so those columns stay NULL;
            // getReportItems reads them back through the AllowNull getters.
            if(id != null) {
            	values.put(DB_COL_ID, id);
            }
            
            String data = report.getData();
            if(data != null) {
            	values.put(DB_COL_DATA, data);
            }
            
            Integer slot = report.getSlot();
            if(slot != null) {
                values.put(DB_COL_SLOT, slot);
            }
                        
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow(DB_TABLE_REPORTS, null, values);
            
        } catch (Throwable e) {
            log.error("insertReportItem error", e);
        }
    }

    public ArrayList<ReportItem> getReportItems() {
    	return getReportItems(null);
    }
    
    public ArrayList<ReportItem> getReportItems(String where) {
    	final ArrayList<ReportItem> result = new ArrayList<ReportItem>();
    	// If acquireLock returns false, no query runs and the list comes back empty.
    	if (acquireLock() ) {
    	
        Cursor cReports = null;
        
        try {
            

            final String[] PROJECTION = new String[] {
            		DB_COL_KEY_ID,
                    DB_COL_TYPE,
                    DB_COL_ACTION,
                    DB_COL_TIMESTAMP,
                    DB_COL_ID,
                    DB_COL_DATA,
                    DB_COL_SLOT
            };
            
            // The where string is used as given, with no arguments. Rows come back in ascending
            // _id order, which is also creation order for keys from nextKey.
            cReports = getReadableDatabase().query(
                DB_TABLE_REPORTS,           // table
                PROJECTION,           // columns
                where,        // where
                null,   // where value
                null,         // groupby
                null,         // having
                DB_COL_KEY_ID // sort order
            );
            
            final CursorAccess helper = new CursorAccess(cReports);
            while (cReports.moveToNext()) {
                ReportItem item = new ReportItem(
                    helper.getLong(DB_COL_KEY_ID),
                    helper.getInt(DB_COL_TYPE),
                    helper.getString(DB_COL_ACTION),
                    helper.getLong(DB_COL_TIMESTAMP),
                    helper.getStringAllowNull(DB_COL_ID),
                    helper.getStringAllowNull(DB_COL_DATA),
                    helper.getIntegerAllowNull(DB_COL_SLOT)
                );
                result.add(item);
            }
            
        } finally {
            DatabaseHelper.safeClose(cReports);
        }
    	}
        return result;
    }
    
    /**
     * A null item deletes every report row. Otherwise rows with _id at or below the item's key are
     * deleted; for example, key 1700 removes 1700 and every smaller key.
     */
    public void clearReportItems(ReportItem lastToClear) {

    	String where = null;
    	String[] whereArgs = null;
    	if (lastToClear != null) {
    		where = DB_COL_KEY_ID + " <= ? ";
    		whereArgs = new String[] {Long.toString(lastToClear.getKey())};
    	}
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DB_TABLE_REPORTS, where, whereArgs);
        
    }

}
