/*
 * Opens and owns one SQLite database holding a SearchHistory table, shared process-wide as a
 * single instance through getInstance. getWritableDatabase picks a file path by creation mode,
 * either a computed path or a file first seeded from a bundled asset, and opens it. It creates the
 * schema for a new file or drops and recreates it on a version change, then caches the handle in
 * mDatabase; getReadableDatabase reuses that handle or delegates to it. The insert, query, update
 * and deleteCountry helpers work on mDatabase directly, so one of the two get methods must succeed
 * before they are called. When DeveloperUtils reports debug mode, files go under a Discovery
 * folder on external storage, otherwise into app-private storage.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.BaseColumns;

import com.evdaro.productsolutions.common.developer.DeveloperUtils;
import com.evdaro.zone.lib.core.CoreZone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class DiscSQLHelper 
{
	private static Logger log = Logger.getLogger(DiscSQLHelper.class);
	/**
	 * Creation modes for getWritableDatabase: 0 opens or creates a file at a computed path, and 1
	 * first copies a bundled asset into place. getPath has no branch for 2, so that mode yields an
	 * empty path.
	 */
	public static final int CREATE_DB_BY_COMMAND = 0;
    public static final int CREATE_DB_BY_COPY_FILE = 1;
    public static final int CREATE_DB_DEPENDS = 2;
    
    /**
     * Storage locations passed to createPath and copyDatabase. They are a separate set from the
     * creation modes even though the numbers overlap (1 means external here and copy-file there).
     * Only copyDatabase handles 3, which tries external storage and falls back to internal.
     */
    public static final int CREATE_DB_IN_EXTERNAL = 1;
    public static final int CREATE_DB_IN_EXTERNAL_FIRST = 3;
    public static final int CREATE_DB_IN_INTERNAL = 0;
    
    /**
     * Stored in the file's user_version. Any stored nonzero version that differs from this one
     * triggers onUpgrade, which wipes SearchHistory.
     */
    private static final int DATABASE_VERSION = 5;
	 
    // Database Name
    private static final String DISC_DB_NAME = "Discovery.db";
 
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static DiscSQLHelper mySQLHelper = null;
     
    final private Context mContext;
    private SQLiteDatabase mDatabase = null;
    /**
     * True only while a file is being opened, by getWritableDatabase or by the fallback in
     * getReadableDatabase. It blocks recursive opens and a close during setup.
     */
    private boolean mIsInitializing = false;
    private final String databaseName;
    private final SQLiteDatabase.CursorFactory mFactory;
    
    /**
     * The first caller's context is kept for the life of the process; later calls return the same
     * instance whatever context they pass.
     */
    public static synchronized DiscSQLHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) 
    {
        if (mySQLHelper == null) 
            mySQLHelper = new DiscSQLHelper(context, CoreZone.getAppNamespaceFilenamePrefix()+DISC_DB_NAME, null, DATABASE_VERSION); 
        return mySQLHelper;
    }
    
    private DiscSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
    {
        // Versions below 1 are rejected because version 0 is how getWritableDatabase recognises a
        // brand-new file.
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);

        mContext = context;
        // append the app and namespace prefix to the DB filename
        databaseName = CoreZone.getAppNamespaceFilenamePrefix() + name;
        mFactory = factory;   
    }
    
    /**
     * Returns the cached handle when it is open and writable. Otherwise it opens a new one at the
     * path for createType, brings its schema to DATABASE_VERSION and swaps it in. Errors are
     * logged rather than thrown; in that case the previous mDatabase is returned unchanged and may
     * be null or closed.
     */
    public synchronized SQLiteDatabase getWritableDatabase(int createType){
        if (mDatabase != null && mDatabase.isOpen()&&!mDatabase.isReadOnly()) 
        {
            return mDatabase;  // The database is already open for business
        }
        
        // Set while opening, so a call made from onCreate or onUpgrade back into this helper fails
        // fast instead of recursing.
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        boolean success = false;
        int version ;
        try 
        {
            mIsInitializing = true;
            
            if (databaseName == null) 
            {
                // A null name opens a temporary in-memory database that is not kept on disk.
                db = SQLiteDatabase.create(null);
            } 
            else 
            {
            	String path = getPath(createType);
            	log.debug("getWritableDatabase DB path: "+path);
                db = SQLiteDatabase.openOrCreateDatabase(path, mFactory);
                
                version = db.getVersion();
                log.debug("getWritableDatabase oldversion: "+version+" DATABASE_VERSION:"+DATABASE_VERSION);
                // A freshly created file reports version 0, so onCreate builds the table and
                // setVersion stores 5. A file left at 4 goes through onUpgrade, losing its
                // history, and is then stamped 5.
                if (version != DATABASE_VERSION) 
                {
                    if (version == 0) 
                    {
                        onCreate(db);
                    } 
                    else 
                    {
                        onUpgrade(db, version, DATABASE_VERSION);
                        String upgradedPath = getPath(createType);
                        log.debug("getWritableDatabase DB path: "+upgradedPath);
                    }
                    db.setVersion(DATABASE_VERSION);
                }
            }
            onOpen(db);
            
            success = true;
        
        } catch (Exception e) {
            log.error("getWritableDatabase Error");
            e.printStackTrace();
        
        } finally {

            mIsInitializing = false;
            // The old handle is closed only after the new one is fully set up, so a failed open
            // leaves the previous handle in place.
            if (success) 
            {
                if (mDatabase != null) 
                {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                
                mDatabase = db;
                log.debug("getWritableDatabase  DB create success");
            } 
            else 
            {
                if (db != null) 
                {
                    db.close();
                    log.debug("getWritableDatabase  DB create fail");
                }
            }
        }
        
        return mDatabase;
    }

    /**
     * Maps a creation mode to a file path. Mode 0 goes to createPath and mode 1 to copyDatabase,
     * using an external location in debug mode and the internal one otherwise; copying uses the
     * external-first location. Any other mode leaves the path empty.
     */
    private String getPath(int createType) 
    {
    	String path = "";
    	switch(createType)
        {
        case CREATE_DB_BY_COMMAND:
            // Export DB Path
        	if(DeveloperUtils.isDebugEnabled())
        		path = createPath(CREATE_DB_IN_EXTERNAL); 
        	else
        		path = createPath(CREATE_DB_IN_INTERNAL);
    		break; 
        case CREATE_DB_BY_COPY_FILE:
        	 // Copy DB to App Path
        	if(DeveloperUtils.isDebugEnabled())
        		path = copyDatabase(CREATE_DB_IN_EXTERNAL_FIRST);
        	else
        		path = copyDatabase(CREATE_DB_IN_INTERNAL); 		
    		break; 
        }
    	
    	return path;
    }
    /**
     * Returns a path without creating or copying the file itself. Internal uses the context's
     * standard database directory. External builds the Discovery folder under external storage,
     * creating it if needed, and appends the name. An exception in the internal branch, or any
     * other type value, leaves the result null.
     */
    public String createPath(int DBPathType)
    {
    	String path = null;
       
        switch(DBPathType)
        {
        case CREATE_DB_IN_INTERNAL:
            try{
                File file = mContext.getDatabasePath(databaseName);
                log.debug("createPath() file path:"+file.getAbsolutePath());
                path = file.getAbsolutePath();
                
            }catch(Exception ex){
            }
        break;
        case CREATE_DB_IN_EXTERNAL:
            String DBpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Discovery/";

            // Check if the folder exists
            File folder = new File(DBpath);
            if (!folder.exists()) {
            	// If not exists, create a folder.
                folder.mkdirs();
            }
            path = DBpath+databaseName;
        break;
        }
        return path;
    }
    
    /**
     * An already-open handle is returned even when it is read-only. Otherwise this first tries the
     * writable path in mode 0 and falls back only on SQLiteException. The fallback opens an
     * existing file at the same debug-dependent path without creating it, and refuses a file at
     * another version because no upgrade runs here.
     */
    public synchronized SQLiteDatabase getReadableDatabase() 
    {
        if (mDatabase != null && mDatabase.isOpen()) 
        {
            return mDatabase;  
        }
        
        if (mIsInitializing) 
        {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        try 
        {
            return getWritableDatabase(CREATE_DB_BY_COMMAND);
            
        } 
        catch (SQLiteException e) 
        {
            if (databaseName == null) 
                throw e; 
            log.error("Couldn't open " + databaseName + " for writing (will try read-only):", e);
        }
        
        SQLiteDatabase db = null;
        try 
        {
            mIsInitializing = true;
            String path = "";
            if(DeveloperUtils.isDebugEnabled())
            	path = createPath(CREATE_DB_IN_EXTERNAL);
            else
            	path = createPath(CREATE_DB_IN_INTERNAL);
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READWRITE);
            if (db.getVersion() != DATABASE_VERSION) 
            {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        db.getVersion() + " to " + DATABASE_VERSION + ": " + path);
            }
            onOpen(db);
            
            mDatabase = db;
            return mDatabase;
        } 
        finally 
        {
            mIsInitializing = false;
            // Closes a handle that was opened but not adopted, which happens when the version
            // check or onOpen throws.
            if (db != null && db != mDatabase) db.close();
        }
    }
    
    /**
     * Returns the path of a database file, copying the asset of the same name into it only when
     * that file does not exist yet. An existing file is returned as it is, so a newer asset never
     * replaces it. Internal files go to the app's files directory through openFileOutput, not the
     * databases directory that createPath uses.
     */
    private String copyDatabase(int DBPathType) 
    {
    	String DBpath = "";
    	log.debug("copyDatabase() databaseName:"+databaseName);
        try
        {  
        	FileOutputStream myOutput = null;
            switch(DBPathType)
            {
            case CREATE_DB_IN_INTERNAL:
            	File file = mContext.getFileStreamPath(databaseName);
            	log.debug("copyDatabase() file path:"+file.getAbsolutePath()+"  :"+file.getPath() );
            	if(!file.exists())
            	{
            		myOutput= mContext.openFileOutput(databaseName, Context.MODE_PRIVATE);//设置数据库的存放路径
            		DBpath = file.getAbsolutePath();
            	} 
            	else
            	{
            		DBpath = file.getAbsolutePath();
            		return DBpath;
            	}
            	break;
            	
            case CREATE_DB_IN_EXTERNAL:
            	DBpath = Environment.
            	getExternalStorageDirectory().
            	getAbsolutePath()+"/Discovery/";
            	
            	// Check if the folder exists
                File folder = new File(DBpath);
                if (!folder.exists()) {
                	// If not exists, create a folder.
                    folder.mkdirs();
                }
                DBpath = DBpath+databaseName;
                File db = new File(DBpath);
                if(!db.exists()) {
                	myOutput = new FileOutputStream(DBpath);
                } else {
                	return DBpath;
                }
                break;
                
            case CREATE_DB_IN_EXTERNAL_FIRST:
            	DBpath = Environment.
            	getExternalStorageDirectory().
            	getAbsolutePath()+"/Discovery/";
            	
            	// Check if the folder exists
                File f = new File(DBpath);
                if (!f.exists()) {
                	// If not exists, create a folder.
                    f.mkdirs();
                }

                // mkdirs can fail without throwing; if the folder still does not exist, the method
                // falls back to the internal files directory.
                if (!f.exists()) 
                {
                	File ff = mContext.getFileStreamPath(databaseName);
                	if(ff.exists())
                	{
                		DBpath = ff.getAbsolutePath();
                		return DBpath;
                	} 
                	else
                	{
                		myOutput = mContext.openFileOutput(databaseName, Context.MODE_PRIVATE);//设置数据库的存放路径
                		DBpath = ff.getAbsolutePath();
                	}
                } 
                else
                {
                    DBpath = DBpath+databaseName;
                    File dbD = new File(DBpath);
                    if(!dbD.exists()) {
                    	myOutput = new FileOutputStream(DBpath);
                    } else {
                    	return DBpath;
                    }
                }
                break;
                
            // Reached only by a type value other than 0, 1 and 3. It tries the internal files
            // directory and, if opening it for output throws FileNotFoundException, retries on
            // external storage.
            default:
            	try{
            		File ff = mContext.getFileStreamPath(databaseName);
            		if(ff.exists())
            		{
            			DBpath = ff.getAbsolutePath();
            			return DBpath;
            		} 
            		else
            		{
            			myOutput = mContext.openFileOutput(databaseName, Context.MODE_PRIVATE);//设置数据库的存放路径
            			DBpath = ff.getAbsolutePath();
            		}
            	}catch(FileNotFoundException ex) 
            	{
            		DBpath = Environment.
                	getExternalStorageDirectory().
                	getAbsolutePath()+"/Discovery/";
                	
                	// Check if the folder exists
                    File fff = new File(DBpath);
                    if (!fff.exists()) {
                    	// If not exists, create a folder.
                        fff.mkdirs();
                    }
                    DBpath = DBpath+databaseName;
                    File dbD = new File(DBpath);
                    if(!dbD.exists()) {
                    	myOutput = new FileOutputStream(DBpath);
                    } else {
                    	return DBpath;
                    }
            	}
            	break;
            }
            
            //打开源数据库，字节流
            InputStream myInput= mContext.getAssets().open(databaseName);

            byte[] buffer = new byte[1024];
            int length;
           

            while( (length=myInput.read(buffer))>0 )
            {
            	myOutput.write(buffer, 0, length);
                }
           
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        }catch(Exception e){
        	log.error("copyDatabase() Error");
        }
        log.debug("copyDatabase() DBpath:"+DBpath);
    	return DBpath;
    }
    
    /**
     * Throws while a database is being opened. Afterwards mDatabase is null, so the helpers that
     * use it need a fresh get call first.
     */
    public synchronized void close() 
    {
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");
        if (mDatabase != null && mDatabase.isOpen()) 
        {
            mDatabase.close();
            mDatabase = null;
        }
    }
    
    /**
     * _id and suggest_text_1 together form the primary key, so the same pair cannot be stored
     * twice. insert_date defaults to the insert time and drives the ordering in getSuggestList.
     */
    public void onCreate(SQLiteDatabase db)
    {
    	log.debug("onCreate()");
        StringBuilder sb = new StringBuilder();
        
        String sql;
        sb.append("CREATE TABLE SearchHistory (");
        sb.append(" _id INTEGER  DEFAULT NULL,");
        sb.append(" suggest_text_1 TEXT  DEFAULT NULL,");
        sb.append(" insert_date  DATETIME DEFAULT ( CURRENT_TIMESTAMP ),");
        sb.append(" Primary Key(_id,");
        sb.append(" suggest_text_1))");
        
        sql = sb.toString(); 
        log.debug("SQL:"+sql);
        db.execSQL(sql);
    }

    /**
     * Runs for any stored version that differs from DATABASE_VERSION, including a lower one. The
     * comparison only affects logging; the table is always dropped and recreated, so all saved
     * history is lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	log.debug("onUpgrade()");
    	if(newVersion>oldVersion) 
    	{
    	    log.debug("onUpgrade() newVresion:"+newVersion);
    	}
    	
    	db.execSQL("DROP TABLE IF EXISTS "+ "SearchHistory");  
		 onCreate(db);
    }

    /**
     * Hook called after each successful open; it does nothing.
     */
    public void onOpen(SQLiteDatabase db) 
    {    
    }
    
    /**
     * The name is concatenated into the SQL with no IF EXISTS, so a missing table makes execSQL
     * throw SQLException.
     */
    public void dropTable(SQLiteDatabase db , String tableName)
    {
    	String sql = "drop TABLE "+tableName;
        log.debug("dropTable: "+sql);
        db.execSQL(sql);
    }
    /**
     * Deletes every row of Country, since the where clause is null.
     */
    public void deleteCountry()
    {
        mDatabase.delete("Country", null, new String []{ });
    }
    
    /**
     * The result of insert, the row id or -1 on failure, is discarded.
     */
    public synchronized  void insert(String table, ContentValues values)
    {
    	mDatabase.insert(table,  null, values);
    }
    /**
     * True when at least one Source row has the given HeadendId; the cursor is closed before
     * returning.
     */
    public synchronized boolean hasHeadendId(String headendId)
    {
        boolean hasid = false;
        Cursor cursor = mDatabase.query("Source", new String[]{"HeadendId"}, "HeadendId=? ", new String[]{headendId}, null,null,null);
        if(cursor.getCount()>0)
            hasid = true;
        cursor.close();
        return hasid;
    }
    /**
     * Builds search-suggestion rows from history entries that start with Keyword. The drawable
     * resource id is formatted into the SQL as a constant, so every row gets the same icon, and
     * suggest_text_1 also serves as the intent data id. Rows are grouped by text, ordered by
     * insert_date descending and capped at 10, and the caller must close the cursor. Example: "ca"
     * is bound as "ca%" and matches "cat" and "camera" but not "scan".
     */
    public Cursor getSuggestList(String Keyword)
    {
        String query = String.format("select %s, %s, %s as %s, suggest_text_1 as %s from SearchHistory where suggest_text_1 like ? group by suggest_text_1 order by insert_date desc LIMIT 10",
                BaseColumns._ID,SearchManager.SUGGEST_COLUMN_TEXT_1, android.R.drawable.ic_menu_recent_history,SearchManager.SUGGEST_COLUMN_ICON_1,SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        // prefix match on the keyword, bound as an argument
        Cursor cursor = mDatabase.rawQuery(query, new String[]{Keyword + "%"});
        log.debug("getSuggestList query: "+ query+ " cursor.size:" + cursor.getCount());
        return cursor;
    }
    
    //user ratings.
    public int updateProgramRate(String programId, String SeriesId, String RatingProgram, String RatingSeries)
    {
        ContentValues values = new ContentValues();
        values.put("Rating_Program_Average", RatingProgram);
        values.put("Rating_Series_Average", RatingSeries);
        
        // Changes only rows that match both ProgramId and SeriesId, and returns how many were
        // changed (0 when none match).
        int howmanyRowProgram = 
                mDatabase.update("Program", values, "ProgramId=? and SeriesId=?", new String[]{programId,SeriesId});
        
        return howmanyRowProgram;
    }
    
    
	/**
	 * Decodes the full image at its original size, since the sample size is 1. decodeByteArray
	 * returns null for bytes it cannot decode, and a null array throws when its length is read.
	 */
	public static Bitmap covertByteToBitmap(byte[] iconBinary)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		Bitmap bitMapImage = BitmapFactory.decodeByteArray(iconBinary, 0, iconBinary.length, options);

		return bitMapImage;
	}

}
