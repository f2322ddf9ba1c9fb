/*
 * Abstract base for an app's SQLite helper. Subclasses supply onCreate and onUpgrade. This class
 * adds SQL column-type fragments, static helpers that build CREATE TABLE statements and drop or
 * empty tables, and pass-through calls to the writable database for transactions. acquireLock
 * opens the writable database once and keeps it in a field until close clears it. TableSpec pairs
 * a table name with its column definitions and creates the table through createTableSQL.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

	private final Context mContext;
	private SQLiteDatabase mLock = null;
	
	/**
	 * Each fragment starts with a space so it can be appended to a column name. For example,
	 * "name" + TEXT_NOT_NULL gives "name TEXT NOT NULL".
	 */
	public static final String TEXT = " TEXT";
	public static final String TEXT_NOT_NULL = " TEXT NOT NULL";
	public static final String TEXT_PK = " TEXT PRIMARY KEY";
	public static final String INTEGER = " INTEGER";
	public static final String INTEGER_PK = " INTEGER PRIMARY KEY";
	public static final String INTEGER_PK_AI = " INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String INTEGER_NOT_NULL = " INTEGER NOT NULL";
	public static final String BOOLEAN_NOT_NULL = " BOOLEAN NOT NULL";
	public static final String ICON_BLOB = " ICON BLOB";

	public static final String DB_COL_KEY_ID = "_id"; 
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}

	@Override
	public void close() {
		if (mLock != null) {
			mLock = null;
		}
		super.close();
	}
	
	/**
	 * Returns true once a writable database has been obtained. A SQLiteException leaves the field
	 * null, so the call returns false and a later call tries again.
	 */
	public boolean acquireLock() {
		if (mLock == null) {
			try {
				mLock = getWritableDatabase();
			} catch (SQLiteException t) {
				// swallow
			}
		}
		return mLock != null;
	}
	
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}
	
	/**
	 * Each call asks SQLiteOpenHelper for the writable database. Pair beginTransaction with
	 * endTransaction, and call setTransactionSuccessful in between, for the work to be committed.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}
	
	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}
	
	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}
	
	protected static void safeClose(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Example: tableName "t" with columns {"_id INTEGER PRIMARY KEY", "name TEXT"} gives "CREATE
	 * TABLE t (_id INTEGER PRIMARY KEY, name TEXT);". An empty array gives "CREATE TABLE t ();".
	 */
	protected static String createTableSQL(String tableName, String[] columns) {
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		for (int i = 0; i < columns.length; i++) {
			sb.append(columns[i]);
			if (i < columns.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(");");
		return sb.toString();
	}
	
	protected static void dropTables(SQLiteDatabase db, String[] tableNames) {
		for (String tableName : tableNames) {
			dropTable(db, tableName);
		}
	}
	
	protected static void dropTable(SQLiteDatabase db, String tableName) {
		// IF EXISTS lets this run on a table that was never created without raising an error.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
	
	protected static void clearTables(SQLiteDatabase db, String[] tableNames) {
		for (String tableName : tableNames) {
			clearTable(db, tableName);
		}
	}
	
	protected static void clearTable(SQLiteDatabase db, String tableName) {
		// A null where clause deletes every row but keeps the table and its schema.
		db.delete(tableName, null, null);
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing DatabaseHelper.
	 */
	public class TableSpec {
		private final String mTableName;
		private final String[] mColumns;
				
		public TableSpec(String tableName, String[] columns) {
			mTableName = tableName;
			mColumns = columns;
		}
		
		public String getTableName() {
			return mTableName;
		}
		
		public String[] getColumns() {
			return mColumns;
		}
		
		/**
		 * The statement has no IF NOT EXISTS, so running it against an existing table makes
		 * execSQL fail.
		 */
		public void create(SQLiteDatabase db) {
			String create = createTableSQL(mTableName, mColumns);
			db.execSQL(create);
		}
	}
}
