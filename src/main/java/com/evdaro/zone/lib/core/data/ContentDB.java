/*
 * Stores downloaded content in a local SQLite database and rebuilds the in-memory Content from it:
 * pages with their items, notifications, stylesheets, named string fragments and image references.
 * saveContent checks the main page, clears the old rows, then writes fragments, stylesheets, image
 * keys, pages with their items and notifications in sequence order, and finally purges stale user
 * views and unreferenced image rows. loadContent reads everything back in dependency order: images
 * first, then notifications, then pages (which look up both), then the remaining stylesheets.
 * Item, notification and user-view writes are mirrored to an auxiliary content provider through
 * the ContentResolver, and user-view state is read only from that provider. Bitmaps are never
 * written into the bitmap blob column here; non-resource bitmaps go to PNG files in a private
 * "imageFiles" directory, keyed by a file name derived from the image URL.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.ui.image.ImageManager;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages the (SQLite) database of content.
 */
public class ContentDB extends DatabaseHelper {
	
	// Database
	private static Logger log = Logger.getLogger(ContentDB.class);

	/**
	 * Base file name of the database; the constructor may prefix it with the app namespace, so two
	 * brands on one device use separate files.
	 */
	public static final String DB_NAME = "zone.db";

	/**
	 * Schema version at which the pages table gained the preLoad column; onUpgrade adds that
	 * column for any older version.
	 */
	public static final int DB_VERSION_ZONE5 = 104;
	
	/**
	 * Oldest schema that can be upgraded in place; onUpgrade drops and recreates every table for
	 * anything older.
	 */
	public static final int INITIAL_DB_VERSION = 101;
	/**
	 * Passed to the helper as the current version, so raising it makes the framework call
	 * onUpgrade with the stored version as oldVersion.
	 */
	public static final int DB_VERSION = DB_VERSION_ZONE5;
	
	/**
	 * Tables in the database.
	 */
	public static final String DB_TABLE_FRAGMENTS = "fragments";
	/**
	 * Holds one row per (stylesheet id, tag, attribute name) triple rather than one row per
	 * stylesheet; see insertStylesheet and loadStylesheets.
	 */
	public static final String DB_TABLE_STYLESHEETS = "stylesheets";
	public static final String DB_TABLE_PAGES = "pages";
	public static final String DB_TABLE_ITEMS = "items";
	public static final String DB_TABLE_NOTIFICATIONS = "notifications";
	public static final String DB_TABLE_DICTIONARY = "dictionary";
	public static final String DB_TABLE_IMAGES = "images";
	public static final String DB_TABLE_NOTIFICATION_MESSAGE = "notificationMessage";

	/**
	 * Used by the recovery path of onUpgrade to drop tables before onCreate builds them again.
	 */
	public static final String ALL_TABLES[] = new String[] {DB_TABLE_NOTIFICATIONS,
		DB_TABLE_DICTIONARY,
		DB_TABLE_ITEMS,
		DB_TABLE_PAGES,
		DB_TABLE_FRAGMENTS,
		DB_TABLE_IMAGES,
		DB_TABLE_NOTIFICATION_MESSAGE};
	
	/**
	 * Selects the items of one page by the page's string id, not by its numeric _id.
	 */
	private static final String ITEM_WHERE_CLAUSE = "page = ? ";
	/**
	 * Selects every attribute row that belongs to one stylesheet id.
	 */
	private static final String STYLESHEET_WHERE_CLASS = "stylesheet = ? ";
	/**
	 * loadStylesheets needs this ordering: its grouping loop starts a new Stylesheet or Style only
	 * when the id or tag differs from the previous row, so rows for each id, and for each tag
	 * within it, must arrive together.
	 */
	private static final String STYLESHEET_ORDER_BY = "stylesheet, tag";
	/**
	 * Also serves as the lookup clause in loadFragment, since fragments are keyed by name.
	 */
	private static final String REMOVE_FRAGMENT_WHERE_CLAUSE = "name = ? ";
	
	/**
	 * Column names of main tables.
	 */
	public static final String DB_COL_ID = "id";
	/**
	 * Autoincrement row key, separate from DB_COL_ID, which holds the content's own string
	 * identifier.
	 */
	public static final String DB_COL_KEY_ID = "_id";
	public static final String DB_COL_CREATION_TS = "creationTS"; 
	public static final String DB_COL_VERSION = "version";
	public static final String DB_COL_TAG = "tag";
	public static final String DB_COL_TITLE = "title";
	public static final String DB_COL_SHORT_DESC = "shortDescription";
	public static final String DB_COL_LONG_DESC = "longDescription";
	public static final String DB_COL_HEADER = "header";
	public static final String DB_COL_TEXT = "text";
	public static final String DB_COL_TIMESTAMP = "timestamp";
	public static final String DB_COL_TYPE = "type";
	public static final String DB_COL_TEMPLATE = "template";
	public static final String DB_COL_ACTION = "action";
	public static final String DB_COL_URI = "uri";
	public static final String DB_COL_EXTRA = "extra";
	public static final String DB_COL_COST = "cost";
	public static final String DB_COL_RATING = "rating";
	public static final String DB_COL_STYLESHEET = "stylesheet";
	public static final String DB_COL_PAGE = "page";
	public static final String DB_COL_SEQUENCE = "sequence";
	public static final String DB_COL_EXPIRES = "expires";
	/**
	 * Holds the numeric _id of a row in the images table, not the image URL.
	 */
	public static final String DB_COL_IMG_ID = "imgId";
	public static final String DB_COL_IMG_URL = "imgUrl";
	public static final String DB_COL_NAME = "name";
	public static final String DB_COL_VALUE = "value";
	public static final String DB_COL_FEATURE_ID = "featureId";
	public static final String DB_COL_BITMAP = "bitmap";
	/**
	 * Stores page.getLastModifiedDaysAllowed(); databases older than version 104 get this column
	 * through onUpgrade.
	 */
	public static final String DB_COL_PAGE_PRE_LOAD = "preLoad";

	// Notification Message
	public static final String DB_COL_MESSAGE_ID = "messageID";
	public static final String DB_COL_EVENT_NAME = "eventName";
	public static final String DB_COL_EVENT_GROUP = "eventGroup";
	public static final String DB_COL_EVENT_CATEGORY = "eventCategory";
	public static final String DB_COL_EXPIRATION_TS = "expirationTs";
	public static final String DB_COL_MESSAGE_KEY = "key";
	public static final String DB_COL_CLIENT_RULE = "clientRule";
	public static final String DB_COL_WEIGHT = "weight";
	public static final String DB_COL_DISPLAY_EXP = "displayExpirationTs";
	public static final String DB_COL_ACTION_DEFAULT = "actionDefault";
	public static final String DB_COL_ACTION_BUTTON1 = "actionBtn1";
	public static final String DB_COL_ACTION_BUTTON2 = "actionBtn2";
	public static final String DB_COL_ACTION_MAIN = "actionMain";
	public static final String DB_COL_OFFER_ID = "offerId";
	public static final String DB_COL_EVENT_METADATA = "eventMetadata";
	public static final String DB_COL_ENABLED = "enabled";

	
	// The QUV user views cookie name and user view token
	private static final String QUV_USER_VIEWS_COOKIE = "QUV_NOTIFICATION_COOKIE";
	private static final int QUV_USER_VIEWS_TOKEN = 888;
	
	// For internal use...
	private static final String IMAGE_BASE_URL = "imgBaseUrl";
	/**
	 * Fragment names used by saveContent and loadContent to keep the main page id and the image
	 * base URL next to the "content" version fragment.
	 */
	private static final String MAIN_PAGE = "mainPage";
	/**
	 * Literal column names must match the DB_COL constants, because loadPages reads the values by
	 * name through CursorAccess.
	 */
	private static final String[] PAGE_PROJECTION = {
			"_id",
			"id",
			"title",
			"type",
			"template",
			"imgId",
			"stylesheet",
			"preLoad"		
		};
	/**
	 * The item columns that loadPages needs to build an Item; sequence and page are left out
	 * because they are used only for filtering and ordering.
	 */
	private static final String[] ITEM_PROJECTION = {
			"_id",
			"id",
			"type",
			"template",
			"title",
			"header",
			"text",
			"action",
			"uri",
			"extra",
			"cost",
			"rating",
			"imgId",
			"stylesheet"
		};
	/**
	 * A single column, so loadExistingIds can read it at index 0.
	 */
	private static final String[] ID_PROJECTION = {
			"id"
		};
	
	/**
	 * Sequence is left out of the projection; loadNotifications uses it only in ORDER BY, to
	 * restore insertion order.
	 */
	private static final String[] NOTIFICATION_PROJECTION = {
		"_id",
		"id",
		"title",
		"header",
		"text",
		"action",
		"uri",
		"extra",
		"imgId",
		"stylesheet",
		"expires"
	};
	
	
	/**
	 * Picks the file name at construction, so the brand check decides which database every later
	 * call on this instance opens.
	 */
	public ContentDB(Context context) {

		// Post-paid brand uses a namespaced database file name
		super(context,
				(Utils.isSprintPostPaidBrand(context) ? CoreZone.getAppNamespaceFilenamePrefix() : "") + DB_NAME,
				null, 
				DB_VERSION);
	}

	/**
	 * Closes the database.
	 */
	@Override
	public void close() {
		// you can also override a close method to close other things
		super.close();
	}

	/**
	 * Creates the tables in the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A SQLException is logged and not rethrown, so tables created before the failure stay and
		// the later ones are missing.
		try {
			// Database is empty. Generate the tables.
			TableSpec[] TABLES = createTableSpecs();
			
			// Creates the tables in array order; the order doesn't matter because no table
			// declares a foreign key.
			for (TableSpec table : TABLES) {
				table.create(db);
			}
		} catch (SQLException ex) {
			log.error("SQL Exception - Failed to create database", ex);
		}
	}

	/**
	 * Builds a new array on each call and is shared by onCreate and dropAllTables, so the set of
	 * tables created and the set dropped stay the same.
	 */
	private TableSpec[] createTableSpecs() {
		// The primary keys on the name columns of fragments and dictionary let replaceOrThrow in
		// setFragment overwrite an existing name instead of adding a second row.
		TableSpec[] TABLES = new TableSpec[] {
			new TableSpec(
				DB_TABLE_FRAGMENTS, 
				new String[] {
					DB_COL_NAME + " STRING PRIMARY KEY",
					DB_COL_VALUE + " TEXT"
		    	}			
			),
			new TableSpec(
				DB_TABLE_STYLESHEETS, 
				new String[] {
					DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
					DB_COL_STYLESHEET + " TEXT NOT NULL",
					DB_COL_TAG + " TEXT NOT NULL",
					DB_COL_NAME + " TEXT NOT NULL",
					DB_COL_VALUE + " TEXT"
			    }			
			),
			new TableSpec(
				DB_TABLE_PAGES, 
				new String[] {
					DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
					DB_COL_ID + " TEXT NOT NULL",
					DB_COL_TYPE +" TEXT NOT NULL",
					DB_COL_TEMPLATE +" TEXT",
					DB_COL_TITLE + " TEXT NOT NULL",
					DB_COL_IMG_ID + " INTEGER",
					DB_COL_STYLESHEET + " TEXT",
					DB_COL_PAGE_PRE_LOAD + " INTEGER"
			    }			
			),		
			new TableSpec(
				DB_TABLE_ITEMS, 
				new String[] {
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
			    }			
			),		
			new TableSpec(
				DB_TABLE_NOTIFICATIONS, 
				new String[] {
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
			    }			
			),
			new TableSpec(
				DB_TABLE_DICTIONARY, 
				new String[] {
					DB_COL_NAME + " TEXT PRIMARY KEY",
					DB_COL_VALUE + " TEXT"
			    }			
			),
			new TableSpec(
				DB_TABLE_IMAGES,
				new String[] {
					DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
					DB_COL_IMG_URL + " TEXT NOT NULL",
					DB_COL_BITMAP + " ICON BLOB"
			    }			
			),
			new TableSpec(
				DB_TABLE_NOTIFICATION_MESSAGE,
				new String[] {
					DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
					DB_COL_EVENT_NAME + " TEXT",
					DB_COL_EVENT_GROUP + " TEXT",
					DB_COL_EVENT_CATEGORY + " TEXT",
					DB_COL_MESSAGE_ID + " TEXT",
					DB_COL_EXPIRATION_TS + " INTEGER",
					DB_COL_MESSAGE_KEY + " TEXT",
					DB_COL_CREATION_TS + " INTEGER",
					DB_COL_CLIENT_RULE + " INTEGER",
					DB_COL_WEIGHT + " INTEGER",
					DB_COL_TITLE + " TEXT",
					DB_COL_SHORT_DESC + " TEXT",
					DB_COL_LONG_DESC + " TEXT",
					DB_COL_DISPLAY_EXP + " INTEGER",
					DB_COL_ACTION_DEFAULT + " TEXT",
					DB_COL_ACTION_BUTTON1 + " TEXT",
					DB_COL_ACTION_BUTTON2 + " TEXT",
					DB_COL_ACTION_MAIN + " TEXT",
					DB_COL_OFFER_ID + " TEXT"
			    }			
			)					
		};		

		// The array holds eight specs, one for each DB_TABLE constant.
		return TABLES;
	}
	
	/**
	 * Upgrades the database if necessary.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		log.info("                                                                                                                                                                                                                                                                                "+ oldVersion + " to " + newVersion);
		
		try {
			// Example: oldVersion 100 drops and recreates everything; then, because 100 < 104, the
			// ALTER below also runs and fails since onCreate already made preLoad, and the catch
			// logs that at debug level.
			if (oldVersion < INITIAL_DB_VERSION) {
				dropAllTables(db);
				onCreate(db);
			}
			
			log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
			
			// Example: oldVersion 102 or 103 keeps its data and only gains the preLoad column.
			if (oldVersion < DB_VERSION_ZONE5) {
				try {
					db.execSQL("ALTER TABLE pages ADD COLUMN preLoad INTEGER;");
				} catch (Exception ex) {
					log.debug("column preLoad already exists in pages table");
				}
			}
		} catch (Exception ex) {
			// Any other failure discards all stored content: the tables are dropped and rebuilt
			// empty, and content must be saved again.
			log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);
			
			dropTables(db, ALL_TABLES);
			onCreate(db);
		}			
		
		log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");
	}

	/**
	 * Drops every table named in createTableSpecs through the inherited dropTable helper.
	 */
	protected void dropAllTables(SQLiteDatabase db) {
		TableSpec[] TABLES = createTableSpecs();
		
		for (TableSpec table : TABLES) 
			dropTable(db, table.getTableName());
	}
	
	/**
	 * The arguments are concatenated into the SQL text, so they must be a plain table name, column
	 * name and type; execSQL throws SQLException if SQLite rejects the statement, for example for
	 * a duplicate column.
	 */
	public static void addColumn(SQLiteDatabase db, String tableName, String colName, String colType) {
		String sqlAlterTable = "ALTER TABLE "+tableName+" ADD COLUMN "+colName+" "+colType+";";
		log.info(sqlAlterTable);
		db.execSQL(sqlAlterTable);
		
	}
	
	/**
	 * Returns the value of the first row whose name matches, or null when there is no such row; a
	 * stored null value also comes back as null.
	 */
	public String loadFragment(String type) {
		Cursor cFragements = null;

		try {
			String result = null;
			
			String[] PROJECTION = 
				{ DB_COL_VALUE };
			String[] whereArgs = { type };
	
			cFragements = getReadableDatabase().query(
		    		DB_TABLE_FRAGMENTS,
		    		PROJECTION, 
		    		REMOVE_FRAGMENT_WHERE_CLAUSE, 
		    		whereArgs, 
		    		null, 
		    		null, 
		    		null);
	
			// Only the first row is read; name is the primary key, so at most one row can match.
			if (cFragements.moveToFirst())
			    result = cFragements.getString(0);
			
			return result;
		} finally {
			// The cursor is closed on every path, including when the query throws.
			safeClose(cFragements);
		}
	}

	/**
	 * replaceOrThrow deletes any row with the same primary-key name before inserting, so a second
	 * call keeps only the latest value; it throws SQLException on failure.
	 */
	public void setFragment(String name, String value) {
	    ContentValues fragment = new ContentValues();

	    fragment.put(DB_COL_NAME, name);		
	    fragment.put(DB_COL_VALUE, value);

	    getWritableDatabase().replaceOrThrow(
	    		DB_TABLE_FRAGMENTS, 
                null, fragment);
	}
	
	/**
	 * Deleting a name that isn't stored is a no-op.
	 */
	public void removeFragment(String name) {
	    String[] whereArgs = { name };
		
	    getWritableDatabase().delete(
	    		DB_TABLE_FRAGMENTS, 
	            REMOVE_FRAGMENT_WHERE_CLAUSE, 
	            whereArgs);
	}
	
	public void saveContent(Content content) {
		// The main page is checked before anything is deleted, so a Content without its main page
		// leaves the stored content as it was.
		Page mainPage = content.getPage(content.getMainPage());
		
		if (mainPage == null)
			throw new RuntimeException(
				"Cannot find main page '" + 
				content.getMainPage() +
				"' in version '" + 
				content.getVersion() + "'");
				
		// Removes the old pages, items, stylesheets, notifications and two fragments; the image
		// base URL fragment is overwritten just below, and image rows are left for purgeImages.
		cleanContent();
		
		// The "content" fragment holds the version; loadContent treats a missing version as
		// nothing saved.
		setFragment("content", content.getVersion());
		setFragment(MAIN_PAGE, content.getMainPage());
		setFragment(IMAGE_BASE_URL, content.getImageBaseUrl());
		
		Iterator<Stylesheet> stylesheets = content.getStylesheets().iterator();
		
		while (stylesheets.hasNext()) {
			Stylesheet stylesheet = stylesheets.next();
			
		    insertStylesheet(stylesheet);
		}
		
		// Must run before the pages, items and notifications are inserted, because those inserts
		// store image.getKey() as imgId and an image still keyed -1 would be stored as -1.
		createCachedImageKeys(content);
		
		Iterator<Page> pages = content.getPages().iterator();
		
		while (pages.hasNext()) {
			Page page = pages.next();
			
		    insertPage(page);
		}
		
		// Insert notifications
		int seq = 0;
		
		Iterator<Notification> notifications = content.getNotifications().iterator();

		while (notifications.hasNext()) {	
			Notification notification = notifications.next();
			
			seq += 1;
			
			insertNotification(notification, seq);
		}
		
		// Runs after the new items are in place, because its delete keeps only feature views whose
		// id still exists in the items table.
		purgeFeatureViews();
		
		// Likewise runs after the notifications are inserted, so views of notifications that are
		// still present survive.
		purgeNotificationViews();
		
		// purgeImages keeps only images referenced from the items, notifications or pages tables.
		// Images used by none of them are deleted.
		purgeImages();
	}
	
	/**
	 * The images table is not touched here; image rows are removed only by purgeImages once
	 * nothing references them.
	 */
	public void cleanContent() {
		removeFragment("content");
		removeFragment(MAIN_PAGE);
		cleanPages();
		clearStylesheets();
		clearNotifications();
	}
	
	/**
	 * Returns null when no version fragment is stored. Images load first so resolveImage finds
	 * them in the Content without querying per row, and notifications load before pages because
	 * processNotifiationPage reads them from the Content.
	 */
	public Content loadContent() {
		Content result = null;

		String version = loadFragment("content");
			
		if (version != null) {
			String mainPage = loadFragment(MAIN_PAGE);

			result = new Content(version, mainPage);
			
			String imageBaseUrl = loadFragment(IMAGE_BASE_URL);

			result.setImageBaseUrl(imageBaseUrl);
			
			loadImages(result);
			
			loadNotifications(result);
			
			loadPages(result);
			
			// Stylesheets referenced by pages, items or notifications may already have been loaded
			// one by one through resolveStylesheet; this adds every stylesheet stored in the
			// table.
			loadStylesheets(result);
			
		}
		
		return result;
	}
	
	/**
	 * Errors are logged and swallowed, so saveContent carries on even if this delete fails.
	 */
	private void cleanPages() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			
		    db.delete(
		    	DB_TABLE_PAGES,
	        	null,
	        	null);
		    db.delete(
			    DB_TABLE_ITEMS,
		    	null,
		    	null);
			    
			// Also clears the provider's copy of the items, keeping it in step with the local
			// items table.
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.ItemsTableMetaData.getContentType();
			cr.delete(uri, null, null);    
		} catch (Throwable t) {
			log.error("Error deleting Items/Pages tables", t);
		}
	}

	/**
	 * Builds each Page from its row, then runs one ordered item query per page and attaches items
	 * to the page, or to a header as sub-items.
	 */
	private void loadPages(Content content) {
		Cursor cPages = null;
		Cursor cItems = null;

		try {
			// before we load all the items in, zero out this utility
			// class that holds onto our search information...
			ItemSearchData.clearSearchData();
			
			// Loaded once for all pages, so each item's viewed flag is a set lookup rather than a
			// query.
			UserViews views = loadUserViews("item");
			
			cPages = getReadableDatabase().query(
					DB_TABLE_PAGES,
					PAGE_PROJECTION, 
					null,
		            null, 
		            null, 
		            null, 
		            null);
		
			if (cPages.getCount() == 0) {
				log.warn(
					"No pages in the database.");
			} else {
				// One-element argument array reused for every page's item query.
				String[] whereArgs = new String[1];
				
				CursorAccess pageHelper = new CursorAccess(cPages);
		
				while (cPages.moveToNext()) {
					Image image = resolveImage(content, cPages, DB_COL_IMG_ID);
					Stylesheet stylesheet = resolveStylesheet(
						content, 
						cPages, 
						DB_COL_STYLESHEET);
			
					// The row key is kept on the Page so a later update can refer to the same row.
					long pageKey = pageHelper.getLong(DB_COL_KEY_ID);
					Page page = new Page(
						pageKey,
						pageHelper.getString(DB_COL_ID),
						pageHelper.getString(DB_COL_TYPE),
						pageHelper.getString(DB_COL_TEMPLATE),
						pageHelper.getString(DB_COL_TITLE),
						image,
						stylesheet,
						pageHelper.getInt(DB_COL_PAGE_PRE_LOAD));
					
					whereArgs[0] = page.getId();

					// Ordered by sequence, so items come back in the order insertItem numbered
					// them, and each header precedes the features listed after it.
					cItems = getReadableDatabase().query(
							DB_TABLE_ITEMS,
							ITEM_PROJECTION, 
							ITEM_WHERE_CLAUSE,
				            whereArgs, 
				            null, 
				            null, 
				            DB_COL_SEQUENCE);
	
					CursorAccess itemHelper = new CursorAccess(cItems);

					// Reset for each page, so a feature is never attached to a header on another
					// page.
					Item headerItem = null;
					
					while (cItems.moveToNext()) {
						Image itemImage = resolveImage(
								content, 
								cItems, 
								DB_COL_IMG_ID);

						// When the item row has no stylesheet, the item inherits the page's
						// stylesheet instead of getting null.
						Item item = new Item( 
							itemHelper.getLong(DB_COL_KEY_ID),
							itemHelper.getString(DB_COL_ID),
							itemHelper.getString(DB_COL_TYPE),
							itemHelper.getString(DB_COL_TEMPLATE),
							itemHelper.getString(DB_COL_TITLE),
							itemHelper.getString(DB_COL_HEADER),
							itemHelper.getString(DB_COL_TEXT),
							itemImage,
							itemHelper.getString(DB_COL_ACTION),
							itemHelper.getString(DB_COL_URI),
							itemHelper.getString(DB_COL_EXTRA),
							itemHelper.getString(DB_COL_COST),
							itemHelper.getIntegerAllowNull(DB_COL_RATING),
							cItems.isNull(cItems.getColumnIndexOrThrow(DB_COL_STYLESHEET)) ? stylesheet : resolveStylesheet(content, cItems, DB_COL_STYLESHEET),
							page.getId());
						
						// Determine if item has been viewed...
						item.setViewed(views.isViewed(item.getId()));
						
						/*
						 *  If this is a header, keep track
						 *  of the last one seen that may be
						 *  the parent of a sub-item.
						 */
						if ("header".equals(item.getType())) 
						{
							// Only header items replace this; other types don't clear it, so later
							// features still attach to the most recent header.
							headerItem = item;
						}
						
						// Note that this image is used by this page...
						if (itemImage != null) {
							// Records every page that uses the image; a shared image ends up with
							// all their ids.
							if (itemImage.getPages() == null)
								itemImage.setPages(new HashSet<String>());
							
							itemImage.getPages().add(page.getId());
						}
						
						// Example with Zone 5 on: header H, feature A, feature B, text T, feature
						// C gives page items H and T, with A, B and C as sub-items of H. A feature
						// that comes before any header is added to the page directly.
						if (Utils.isZone5All(getContext(), true)) {
							if ("feature".equals(item.getType()) && headerItem != null) {
								headerItem.addToSubItems(item);
								
								page.addParentItem(item.getId(), headerItem.getId());
								item.setParent(headerItem.getId());
							} else 
								page.addItem(item);
							
							// Items titled with "|Notification" are expanded per care category
							// after they are placed, which can add clones to the page.
							if(!TextUtils.isEmpty( item.getTitle() ) && item.getTitle().contains("|Notification") ) {
								processNotifiationPage(page,item, content);
							}
						} else 
							// Without Zone 5, features are not grouped under headers
							page.addItem(item);
					}
					// Closing and nulling here means the finally block closes cItems only if an
					// exception left the current item cursor open.
					DatabaseHelper.safeClose(cItems);
					cItems = null;
					// The page is added only after all its items are attached.
					content.addPage(page);
				}
			}
		} finally {
			DatabaseHelper.safeClose(cPages);
			DatabaseHelper.safeClose(cItems);
		}
	}
	
	/**
	 * Walks CARE_CATEGORY in enum order. The first category with notifications is written into the
	 * item's extra, and each further one adds a clone with that category as extra and action
	 * "notification". Example: with categories X, Y, Z and notifications only in Y and Z, the item
	 * gets extra Y and one clone gets Z. With none, the item is left unchanged.
	 */
	private void processNotifiationPage( Page page, Item item, Content content){
		List<Notification> notificationList;
		int index = 0;
		for (CoreZoneHelper.CARE_CATEGORY cat:CoreZoneHelper.CARE_CATEGORY.values()) {
			notificationList = content.getNotifications( cat.name(), true); 
			if( notificationList!=null && notificationList.size() > 0 ) {
				// The post-increment makes the first matching category take this branch, and every
				// later match makes a clone.
				if( index++ == 0 ) {
					item.setExtra( cat.name());
				}
				else {
					Item cloned = item.clone();
					cloned.setExtra(cat.name());
					cloned.setAction("notification");
					page.addItem(cloned);	
				}				
			}
		}		
	}

	/**
	 * _id is put as null so SQLite assigns the autoincrement key. Optional columns are left out
	 * when null so they stay NULL. insertOrThrow propagates a failure out of saveContent after the
	 * old rows were already cleared.
	 */
	private void insertPage(Page page) {
	    ContentValues pageValues = new ContentValues();

	    pageValues.putNull(DB_COL_KEY_ID);
	    pageValues.put(DB_COL_ID, page.getId());
	    pageValues.put(DB_COL_TYPE, page.getType());
	    
	    if (page.getTemplate() != null)
	    	pageValues.put(DB_COL_TEMPLATE, page.getTemplate());
	    
	    pageValues.put(DB_COL_TITLE, page.getTitle());
	    
	    if (page.getImage() != null)
	    	pageValues.put(DB_COL_IMG_ID, page.getImage().getKey());
	    
	    if (page.getStylesheet() != null)
	    	pageValues.put(
	    		DB_COL_STYLESHEET, 
	    		page.getStylesheet().getId());
	    
	    pageValues.put(
	    		DB_COL_PAGE_PRE_LOAD, 
	    		page.getLastModifiedDaysAllowed());
		
	    long pageKey = getWritableDatabase().insertOrThrow(
	    		DB_TABLE_PAGES,
	            null, 
	            pageValues);
		//put the pageKey on the page object that is updating...
		page.setKey( pageKey );

		// Items are numbered 1..n per page in getItems order; loadPages sorts by this number.
		int seq = 0;
		
		Iterator<Item> items = page.getItems().iterator(); 
		
		while (items.hasNext()) {	
			Item item = items.next();
			
			seq += 1;
			
		    insertItem(item, page, seq);
		}
	}

	/**
	 * Writes one item row with its page id and sequence, then mirrors the same values to the
	 * provider's distinct items table.
	 */
	private void insertItem(Item item, Page page, int seq) {
		ContentValues itemValues = new ContentValues();

		itemValues.putNull(DB_COL_KEY_ID);
		itemValues.put(DB_COL_ID, item.getId());
		itemValues.put(DB_COL_PAGE, page.getId());
	    itemValues.put(DB_COL_SEQUENCE, seq);
		itemValues.put(DB_COL_TYPE, item.getType());
		
	    // The null check is on getTemplate, while the stored value comes from getRawTemplate.
	    if (item.getTemplate() != null)
	    	itemValues.put(DB_COL_TEMPLATE, item.getRawTemplate());
	    
	    if (item.getTitle() != null)
	    	itemValues.put(DB_COL_TITLE, item.getTitle());

	    if (item.getHeader() != null)
	    	itemValues.put(DB_COL_HEADER, item.getHeader());
	    
	    if (item.getText() != null)
	    	itemValues.put(DB_COL_TEXT, item.getText());

	    if (item.getAction() != null)
	    	itemValues.put(DB_COL_ACTION, item.getAction());

	    if (item.getUri() != null)
	    	itemValues.put(DB_COL_URI, item.getUri());

	    if (item.getExtra() != null)
	    	itemValues.put(DB_COL_EXTRA, item.getExtra());

	    if (item.getCost() != null)
	    	itemValues.put(DB_COL_COST, item.getCost());

	    if (item.getRating() != null)
	    	itemValues.put(DB_COL_RATING, item.getRating());
	    
	    if (item.getImage() != null)
	    	itemValues.put(DB_COL_IMG_ID, item.getImage().getKey());
	    
	    if (item.getStylesheet() != null)
	    	itemValues.put(DB_COL_STYLESHEET, item.getStylesheet().getId());
	    
	    long featureKey = 
	    	getWritableDatabase().insertOrThrow(
		        DB_TABLE_ITEMS,
		        null, 
		        itemValues);

	    // A provider failure is logged and doesn't undo the local insert, so the local row and the
	    // item key still stand.
	    try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.DistinctItemsTableMetaData.getContentType();
			cr.insert(uri, itemValues);
	    } catch (Throwable t) {
	    	log.error("Auxillary Content Provider failed to insert values in Items Table:", t);
	    }
	    
	    // The key stored on the item is the local table's row id, not any id from the provider.
	    item.setKey(featureKey);
	}

	public HashSet<String> loadExistingPageIds() {
		return loadExistingIds(DB_TABLE_PAGES);
	}
	
	public HashSet<String> loadExistingItemIds() {
		return loadExistingIds(DB_TABLE_ITEMS);
	}

	/**
	 * Returns the distinct string ids in the table; duplicates collapse in the set, and an empty
	 * table gives an empty set.
	 */
	private HashSet<String> loadExistingIds(String table) {
		HashSet<String> result = new HashSet<String>();
		
		Cursor cItems = null;
		
		try { 
			cItems = getReadableDatabase().query(
					table,
					ID_PROJECTION, 
		            null, 
		            null,
		            null, 
		            null, 
		            null);
			
			while (cItems.moveToNext()) 
				result.add(
					cItems.getString(0));
		} finally {
			DatabaseHelper.safeClose(cItems);
		}
		
		return result;
	}

	public HashSet<String> loadExistingNotificationIds() {
		return loadExistingIds(DB_TABLE_NOTIFICATIONS);
	}

	/**
	 * Unlike insertItem, null fields are put directly and no _id is given, so each call adds a new
	 * row with a fresh autoincrement key even through replaceOrThrow.
	 */
	private void insertNotification(Notification notification, int seq) {
		ContentValues notifyValues = new ContentValues();
		
		notifyValues.put(DB_COL_ID, notification.getId());
	    notifyValues.put(DB_COL_SEQUENCE, seq);
		notifyValues.put(DB_COL_TITLE, notification.getTitle());
		notifyValues.put(DB_COL_HEADER, notification.getHeader());
		notifyValues.put(DB_COL_TEXT, notification.getText());
		notifyValues.put(DB_COL_ACTION, notification.getAction());
		notifyValues.put(DB_COL_URI, notification.getUri());
		notifyValues.put(DB_COL_EXTRA, notification.getExtra());
	    notifyValues.put(DB_COL_EXPIRES, notification.getExpiration());
		
	    if (notification.getImage() != null)
	    	notifyValues.put(DB_COL_IMG_ID, notification.getImage().getKey());
	    
	    if (notification.getStylesheet() != null)
	    	notifyValues.put(
	    		DB_COL_STYLESHEET, 
	    		notification.getStylesheet().getId());
	    
	    // The local write, the provider insert and setKey share one try, so a provider failure
	    // after a good local insert leaves the notification's key unset.
	    try {
		    long notificationKey = 
		    	getWritableDatabase().replaceOrThrow(
		    			DB_TABLE_NOTIFICATIONS, 
		                null, 
		                notifyValues);
		    

		    ContentResolver cr = getContext().getContentResolver();
		    Uri uri = AuxillaryContentDBProviderMetaData.DistinctNotificationsTableMetaData.getContentType();
			cr.insert(uri, notifyValues); 
		    
		    notification.setKey(notificationKey);
	    } catch (Throwable t) {
	    	log.error("Err inserting notifications:", t);
	    }
	}
	
	/**
	 * Deletes rows whose expires is strictly below the threshold: with threshold 1000, expires 999
	 * is removed and 1000 kept. Rows with a NULL expires never match the comparison and stay. The
	 * same clause is sent to the provider.
	 */
	public void removeExpiredNotifications(long thresholdTime) {
	    String[] whereArgs = { Long.toString(thresholdTime) };
	    
	    try {
	    	getWritableDatabase().delete(
				DB_TABLE_NOTIFICATIONS, 
				DB_COL_EXPIRES + " < ? ", 
				whereArgs);
	    	ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.NotificationsTableMetaData.getContentType();
			cr.delete(uri, 
					DB_COL_EXPIRES + " < ? ", 
					whereArgs);
	
	    } catch (Throwable t) {
	    	log.error("Error removing expired notifications", t);
	    }
	}
	
	/**
	 * Builds Notification objects in sequence order and marks each as viewed or not from the user
	 * views of type "notification".
	 */
	private void loadNotifications(Content content) {
		Cursor cNotifications = null;
		
		try {
			UserViews views = loadUserViews("notification");
			
			cNotifications = getReadableDatabase().query(
					DB_TABLE_NOTIFICATIONS,
		            NOTIFICATION_PROJECTION, 
		            null, 
		            null, 
		            null, 
		            null, 
		            DB_COL_SEQUENCE);

			while (cNotifications.moveToNext()) {
				
				Image image = resolveImage(content, cNotifications, DB_COL_IMG_ID);
				Stylesheet stylesheet = resolveStylesheet(
					content, 
					cNotifications, 
					DB_COL_STYLESHEET);
				
				// The helper wraps the same cursor, so values come from the current row.
				CursorAccess notificationHelper = new CursorAccess(cNotifications);
				Notification notification = new Notification( 
					notificationHelper.getLong(DB_COL_KEY_ID),
					notificationHelper.getString(DB_COL_ID),
					notificationHelper.getString(DB_COL_TITLE),
					notificationHelper.getString(DB_COL_HEADER),
					notificationHelper.getString(DB_COL_TEXT),
					image,
					notificationHelper.getString(DB_COL_ACTION),
					notificationHelper.getString(DB_COL_URI),
					notificationHelper.getString(DB_COL_EXTRA),
					notificationHelper.getLong(DB_COL_EXPIRES),
					stylesheet);
				
				// See if this notification has been viewed...
				notification.setViewed(views.isViewed(notification.getId()));
				
				content.addNotification(notification);
			}
		} finally {
			DatabaseHelper.safeClose(cNotifications);
		}
	}

	/**
	 * Clears local notifications and the provider's copy; errors are logged only.
	 */
	private void clearNotifications() {
		try {
			getWritableDatabase().delete(
				DB_TABLE_NOTIFICATIONS, 
				null, 
				null);
			
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.NotificationsTableMetaData.getContentType();
			cr.delete(uri, null, null);
	  } catch (Throwable t) {
		  log.error("Error deleting NotificationsTable", t);
	  }
	}

	/**
	 * Builds a statement selecting notification ids that have no user_views row of type
	 * "notification", and passes it whole as the selection of a provider query with no projection.
	 * Format arguments 3 and 4 go unused because those names are concatenated directly. Any
	 * failure gives an empty set.
	 */
	public HashSet<String> loadUndisplayedNotificationIds() {
		HashSet<String> result = new HashSet<String>();
		Cursor cIds = null;
		
		try {
			final String sql = String.format(
					Locale.US,
					"select " + DB_COL_ID + " from %1$s as A where not exists "+
				    "(select * from %2$s as B where B." + DB_COL_ID + " = A." + DB_COL_ID + " and "+
					"B.type = '%5$s')",
					DB_TABLE_NOTIFICATIONS,
					"user_views",
					DB_COL_ID,
					DB_COL_TYPE,
					"notification");
	
			
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.DistinctNotificationsTableMetaData.getContentType();
			cIds = cr.query(uri, null, sql, null, null);
			
			while (cIds.moveToNext()) {
				result.add(cIds.getString(0));
			}		
	    } catch (Throwable t) {
	    	log.error("Auxillary ContentProvider failed to perform rawQuery", t);
	    } finally {
			DatabaseHelper.safeClose(cIds);
		}
		
		return result;
	}
	
	/**
	 * Not wrapped in try, so a failure here propagates out of cleanContent and saveContent.
	 */
	private void clearStylesheets() {
		getWritableDatabase().delete(
			DB_TABLE_STYLESHEETS, 
			null, 
			null);
	}

	/**
	 * One ContentValues is reused: the stylesheet id is set once, the tag per style, and name and
	 * value per attribute, with one insert per attribute. Example: stylesheet "s" whose style "p"
	 * has color and size gives two rows. A style with no attributes writes no row, so it doesn't
	 * come back on load.
	 */
	private void insertStylesheet(Stylesheet stylesheet) {
		ContentValues styleValues = new ContentValues();
		
		styleValues.put(DB_COL_STYLESHEET, stylesheet.getId());
		
		Iterator<Style> styles = stylesheet.getStyles().values().iterator();
		
		while (styles.hasNext()) {
			Style style = styles.next();
			
			styleValues.put(DB_COL_TAG, style.getTag());
			
			Iterator<Map.Entry<String, String>> atts = style.getAttributes().entrySet().iterator();
			
			while (atts.hasNext()) {
				Map.Entry<String, String> att = atts.next();

				styleValues.put(DB_COL_NAME, att.getKey());
				styleValues.put(DB_COL_VALUE, att.getValue());
				    
				getWritableDatabase().insertOrThrow(
				    	DB_TABLE_STYLESHEETS,
				    	null,
				        styleValues);
			}
			
		}
		// Cleared only after every attribute row is inserted; an insert failure throws first and
		// leaves the stylesheet dirty.
		stylesheet.setIsDirty(false);
	}
	
	/**
	 * Rebuilds every stylesheet in one pass over rows ordered by STYLESHEET_ORDER_BY, grouping
	 * consecutive rows by id and then by tag.
	 */
	private void loadStylesheets(Content content) {
		Stylesheet stylesheet = null;
		Cursor cStyles = null;
		
		try {
			String[] PROJECTION = 
				{ 
				DB_COL_STYLESHEET,
				DB_COL_TAG,
				DB_COL_NAME,
				DB_COL_VALUE
				};

			cStyles = getReadableDatabase().query(
					DB_TABLE_STYLESHEETS,
					PROJECTION, 
		            null, 
		            null, 
		            null, 
		            null, 
		            STYLESHEET_ORDER_BY);
			
			if (cStyles.getCount() == 0) {
				log.trace(
					"No Styles in the database.");
			} else if (cStyles.moveToFirst()) {
				int idIndex = cStyles.getColumnIndex(DB_COL_STYLESHEET);
				int tagIndex = cStyles.getColumnIndex(DB_COL_TAG);
				int nameIndex = cStyles.getColumnIndex(DB_COL_NAME);
				int valueIndex = cStyles.getColumnIndex(DB_COL_VALUE);
				            
	
				// Appending "_XYZ" makes both values differ from the first row's id and tag, so
				// the first row always opens a new stylesheet and style.
				String lastId = cStyles.getString(idIndex) + "_XYZ";
				String lastTag = cStyles.getString(tagIndex) + "_XYZ";
				Style lastStyle = null;;
				
				while (!cStyles.isAfterLast()) {
				    String id = cStyles.getString(idIndex);
				    String tag = cStyles.getString(tagIndex);
				    
				    // Example rows (a,h1,color), (a,h1,size), (a,p,color), (b,h1,color) give
				    // stylesheet a with h1{color,size} and p{color}, then stylesheet b with
				    // h1{color}.
				    if (!id.equals(lastId)) {
				    	stylesheet = new Stylesheet(id);
				    	
				    	content.addStylesheet(stylesheet);

				    	lastStyle = stylesheet.getStyle(tag, true);
				    	stylesheet.addStyle(lastStyle);
				    } else if (!tag.equals(lastTag)) {
				    	lastStyle = stylesheet.getStyle(tag, true);
				    	stylesheet.addStyle(lastStyle);
				    }
				    lastId = id;
				    lastTag = tag;
				    
				    String name = cStyles.getString(nameIndex);
				    String value = cStyles.getString(valueIndex);
				    
				    // lastStyle can't be null here, since the first row always took the branch
				    // that sets it.
				    lastStyle.setAttribute(name, value);
				            
				    cStyles.moveToNext();
				}     	
			}
		} finally {
			DatabaseHelper.safeClose(cStyles);
		}
	}
	
	/**
	 * Loads the rows of one stylesheet by position (tag, name, value); returns null when the id
	 * has no rows.
	 */
	private Stylesheet loadStylesheet(String id) {
		Stylesheet result = null;
		
		String[] whereArgs = { id };
		Cursor cStyles = null;
		
		try {
			String[] PROJECTION = 
				{ 
				DB_COL_TAG,
				DB_COL_NAME,
				DB_COL_VALUE
				};
	
			cStyles = getReadableDatabase().query(
					DB_TABLE_STYLESHEETS,
					PROJECTION, 
		            STYLESHEET_WHERE_CLASS, 
		            whereArgs, 
		            null, 
		            null, 
		            null);
				
			if (cStyles.getCount() == 0) {
				log.trace(
					"No Styles for '" + id + "' in the database.");
			} else if (cStyles.moveToFirst()) {
				result = new Stylesheet(id);
				
				// Same sentinel as in loadStylesheets: the first row always starts a new Style.
				String lastTag = cStyles.getString(0) + "_XYZ";
				Style lastStyle = null;;
				
				while (!cStyles.isAfterLast()) {
				    String tag = cStyles.getString(0);
				    
				    if (!tag.equals(lastTag)) {
				    	lastStyle = result.getStyle(tag, true);
				    	result.addStyle(lastStyle);
				    }
				    lastTag = tag;
				    
				    String name = cStyles.getString(1);
				    String value = cStyles.getString(2);
				    
				    lastStyle.setAttribute(name, value);
				            
				    cStyles.moveToNext();
				}
			}
			
			return result;
		} finally {
			DatabaseHelper.safeClose(cStyles);
		}
	}
	
	/**
	 * getColumnIndexOrThrow makes a missing column throw IllegalArgumentException rather than
	 * reading index -1.
	 */
	private Stylesheet resolveStylesheet(
			Content content, 
			Cursor cursor, 
			String columnName) {

		return resolveStylesheet(
			content, 
			cursor, 
			cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * Returns null for a NULL column; otherwise uses the Content's stylesheet if present, or loads
	 * it from the table and caches it in the Content, so later rows with the same id skip the
	 * query.
	 */
	private Stylesheet resolveStylesheet(
			Content content, 
			Cursor cursor, 
			int columnIndex) {

		Stylesheet result = null;
		
		if (!cursor.isNull(columnIndex)) {
			String stylesheetId = cursor.getString(columnIndex);
			
    		result = content.getStylesheet(stylesheetId, false);
		    
		    if (result == null) {
		    	result = loadStylesheet(stylesheetId);
		    	if (result != null)
		    		content.addStylesheet(result);
		    }
		}
		
		return result;
	}

	/**
	 * Create a cached image key for any cached images that have not
	 * been persisted.
	 * 
	 * @param content
	 */
	private void createCachedImageKeys(Content content) {
		Iterator<Image> i = content.getCachedImages().iterator();
		
		while (i.hasNext()) {
			Image image = i.next();
			
			// A key of -1 marks an image that has no row yet; images that already have a key are
			// left as they are.
			if (image.getKey() == -1)
				insertImage(image);
		}
	}

	private void purgeImages() {
		// Format arguments %2$s and %3$s are unused; the column names are concatenated directly.
		// %1$s is the images table, %4$s items, %5$s notifications and %6$s pages.
		final String sql = String.format(
			Locale.US,
			"delete from %1$s "+
		    "where not exists (select " + DB_COL_IMG_ID + 
		    " from %4$s as I where I." + DB_COL_IMG_ID + " = %1$s." + ContentDB.DB_COL_KEY_ID + " " + 
			"union " + 
		    "select " + DB_COL_IMG_ID + 
		    " from %5$s as N where N." + DB_COL_IMG_ID + " = %1$s." + ContentDB.DB_COL_KEY_ID + " " + 
			"union " + 
		    "select " + DB_COL_IMG_ID + 
		    " from %6$s as P where P." + DB_COL_IMG_ID + " = %1$s." + ContentDB.DB_COL_KEY_ID + ")",
			DB_TABLE_IMAGES,
			DB_COL_IMG_ID,
			DB_COL_KEY_ID,
			DB_TABLE_ITEMS,
			DB_TABLE_NOTIFICATIONS,
			DB_TABLE_PAGES);
		
		// Rows are deleted but image files written by writeImageToFile stay on disk.
		getWritableDatabase().execSQL(sql);
	}

	private Image resolveImage(
			Content content, 
			Cursor cursor, 
			String columnName) {

		// getColumnIndex returns -1 for a missing column instead of throwing, unlike the
		// stylesheet variant.
		return resolveImage(
			content, 
			cursor, 
			cursor.getColumnIndex(columnName));
	}
	
	/**
	 * Looks the key up in the Content, which loadImages has usually filled, and falls back to
	 * loadImage(long) with caching so repeated keys are queried once.
	 */
	private Image resolveImage(
			Content content, 
			Cursor cursor, 
			int columnIndex) {

		Image result = null;
		
		if (!cursor.isNull(columnIndex)) {
			long imageId = cursor.getLong(columnIndex);

			result = content.getImageById(imageId);
		
		    if (result == null) {
		    	result = loadImage(imageId);
		    	
		    	if (result != null)
		    		content.addImage(result);
		    }
		}
		
		return result;
	}

	/**
	 * Load all the cached images.
	 * 
	 * @param Content
	 */
	private void loadImages(Content content) {
		// Reads images in keyset pages of 20 ordered by _id, each query asking for _id > the last
		// id read. Example with ids 1..45: the first query gets 1..20, the next 21..40, the third
		// 41..45; five is fewer than 20, so loading stops. With exactly 40 rows the third query
		// returns none and stops.
		Cursor cImages = null;
		
		try {
			int retries = 0;
			
			String[] PROJECTION = { DB_COL_KEY_ID, DB_COL_IMG_URL, DB_COL_BITMAP };

			// Load image rows in batches of 20, continuing until all rows
			// have been loaded (i.e., returned length will be less than 20).						
			Integer ROW_LIMIT = 20;
			String LIMIT = ROW_LIMIT.toString();
						
			int count = 0;
			boolean moreRows = true;
			Long lastId = null;
			
			// Ends on a short batch or after five IllegalStateExceptions.
			while (moreRows && retries < 5) {
				try {
					int batchCount = 0;
					String where = null;
				
					try {
						// Determine the where clause to use. If last ID is not null
						// include all rows after the last ID; otherwise use no
						// where clause.							
						if (lastId != null) {
							StringBuilder clause = new StringBuilder(DB_COL_KEY_ID);
							
							clause.append(" > ").append(lastId);
									
							where = clause.toString();
						} else
							lastId = (long) 0;			// If 0 is a valid ID then a modified query will be required
						
						log.debug("CLAUSE: " + where);
					
						cImages = getReadableDatabase().query(
							DB_TABLE_IMAGES,
							PROJECTION, 
							where,
							null, 
							null, 
							null, 
							DB_COL_KEY_ID + " ASC",
							LIMIT);
						
						int imageCount = cImages.getCount();
						
						log.debug("Image cursor length=" + imageCount);
						
						CursorAccess imageHelper = new CursorAccess(cImages);
	
						while (cImages.moveToNext()) {
							count += 1;
							batchCount += 1;
							
							Bitmap bitmap = null;
							long id = imageHelper.getLong(DB_COL_KEY_ID);
							
							lastId = id;
							
							String imageUrl = imageHelper.getString(DB_COL_IMG_URL);
							
							// Only "res:" images get a bitmap here; other images are added with a
							// null bitmap.
							if (imageUrl.startsWith("res:"))
								bitmap = loadResourceImage(imageUrl);
							
                            log.debug("Loaded _id=" + id + ", url=" + imageUrl + ", count=" + count + ", batchCount=" + batchCount);             
                            
							Image image = new Image( 
								id,
								imageUrl,
								bitmap
								);
							
							// Each image is added to the Content as soon as it is read, so a later
							// failure keeps the rows read before it.
							content.addImage(image);
						}
						
						// Uses the cursor's row count, not batchCount, so a batch that fails
						// midway doesn't reach this test.
						if (imageCount < ROW_LIMIT) {
							moreRows = false;	// Return set is incomplete, thus there are no more rows
						}
					} catch (IllegalStateException ex) {
						// If an IllegalStateException occurs perhaps skipping one row
						// will fix the issue...
						log.error("Error readingimage, position=" + count + ", retries=" + retries, ex);

						// After a failure, if rows were already read, lastId holds the last good
						// row and the next query resumes right after it.
						retries += 1;

						if (retries >= 5) {
							log.error("Abandoning reading images, retries max reached (" + retries + ")");
							moreRows = false;
						} else {
							// If the failure came before any row was read, lastId moves to the
							// next existing _id so the next "> lastId" query skips it. Example:
							// lastId 20 and row 21 fails; min(_id) > 20 is 21, so the next query
							// starts at 22.
							if (batchCount == 0) {
								Cursor c = null;
								
								try {
									String query = "select min(_id) from images where _id > " + lastId;
									
									log.debug("QUERY FOR ID: " + query);
									
									c = getReadableDatabase().rawQuery(
											query, 
											null);
									
									// ID was found 
									if (c.moveToFirst()) {										
										lastId = c.getLong(0);
																			
										log.error("SKIPPING IMAGE ID: " + lastId);
									} else {
										log.error("NO NEW LAST_ID AVAILABLE AFTER " + lastId);
										
										moreRows = false;
									}
								} catch (Throwable t) {
									// If even the lookup fails, the id is simply stepped by one.
									lastId = lastId + 1;		// Skip Image ID and see what happens
									
									log.error("ERROR GETTING LAST ID, incrementing to " + lastId, t);
								} finally {
									DatabaseHelper.safeClose(c);
								}
							}
						}
					} 
				} finally {
					// Closed and nulled every pass, so each batch opens a fresh cursor and the
					// outer finally has nothing left to close twice.
					DatabaseHelper.safeClose(cImages);
					cImages = null;
				}
			}
		} catch (IllegalStateException ex) {
			// Stop loading images when the image data cannot be read.
		} finally {
			DatabaseHelper.safeClose(cImages);
		}
	}
	
	/**
	 * Load an Image by imageUrl.
	 * 
	 * @param String
	 * @return Image (may be NULL)
	 */
	public Image loadImage(String imageUrl) {
		Image result = null;
		
		Cursor cImage = null;

		try {
			String[] PROJECTION = { DB_COL_KEY_ID, DB_COL_BITMAP };
			String[] whereArgs = { imageUrl };
			
			cImage = getReadableDatabase().query(
					DB_TABLE_IMAGES,
					PROJECTION, 
		            "imgUrl = ? ", 
		            whereArgs, 
		            null, 
		            null, 
		            null);
		
			if (cImage.moveToFirst()) {
				Bitmap bitmap = null;
				int id = cImage.getInt(0);
				
				if (imageUrl.startsWith("res:"))
					bitmap = loadResourceImage(imageUrl);
					
				result = new Image(
					id,
					imageUrl,		
					bitmap);			
			}
		} catch (RuntimeException e) {
			log.error("Exception decoding icon", e);
		} finally {
			DatabaseHelper.safeClose(cImage);
		}
		
		return result;
	}
	
	/**
	 * Load a resource image.
	 * 
	 * @param String
	 * @return Bitmap (may be null)
	 */
	public Bitmap loadResourceImage(String imageUrl) {
		// Resource images ("res:" URLs) are decoded by ImageManager rather than read from files.
		return (ImageManager.loadResourceImage(getContext(), imageUrl));
	}

	/**
	 * Insert the image into the local database.
	 * 
	 * @param image
	 */
	private void insertImage(Image image) {
		// Acts only on images keyed -1. With no _id given, replaceOrThrow inserts a new row and
		// its id becomes the image key; a non-resource bitmap is also saved as a file.
		if (image.getKey() == -1) {
			ContentValues values = new ContentValues();
			String imageUrl = image.getImageUrl(); 
			
			values.put(DB_COL_IMG_URL, imageUrl);
			values.putNull(DB_COL_BITMAP);
		    
			long rowId = getWritableDatabase().replaceOrThrow(
		    		DB_TABLE_IMAGES,
		            null, 
		            values);
			
			image.setKey(rowId);
			
			if (image.getBitmap() != null) {
				if (!imageUrl.startsWith("res:"))
					writeImageToFile(getContext(), image);
			}
		}
	}
	
	/**
	 * With a known key, replaceOrThrow overwrites the row that has the same _id; with -1 it
	 * inserts a new row, and the key is set from the returned id.
	 */
	public void updateImage(Image image) {
		ContentValues values = new ContentValues();
		
		if (image.getKey() != -1)
			values.put(DB_COL_KEY_ID, image.getKey());

		String imageUrl = image.getImageUrl(); 
		values.put(DB_COL_IMG_URL, imageUrl);
		values.putNull(DB_COL_BITMAP);
	    
		long rowId = getWritableDatabase().replaceOrThrow(
	    		DB_TABLE_IMAGES,
	            null, 
	            values);
		
		image.setKey(rowId);
		
		if (image.getBitmap() != null) {
			if (!imageUrl.startsWith("res:"))
				writeImageToFile(getContext(), image);
		}
		
		image.setKey(rowId);
	}
	
	/**
	 * Load an image by its key (if it exists).
	 * 
	 * @param String
	 * @return Image (may be NULL)
	 */
	private Image loadImage(long key) {
		// Same as the URL variant, but by row key; a key with no row is logged at trace level and
		// gives null.
		Image result = null;
		
		Cursor cImage = null;
				
		try {
			String[] PROJECTION = { DB_COL_IMG_URL, DB_COL_BITMAP };
			String[] whereArgs = { Long.toString(key) };
			
			cImage = getReadableDatabase().query(
					DB_TABLE_IMAGES,
					PROJECTION, 
		            DB_COL_KEY_ID + " = ? ", 
		            whereArgs, 
		            null, 
		            null, 
		            null);
		
			if (cImage.getCount() == 0) {
				log.trace(
					"No image for " + key + " in the database.");
			} else if (cImage.moveToFirst()) {
				String imageUrl = cImage.getString(0);
				Bitmap bitmap = null;
				
				if (imageUrl.startsWith("res:"))
					bitmap = loadResourceImage(imageUrl);
			
				result = new Image(
					key,
					imageUrl,		
					bitmap);			
			}
		} catch (RuntimeException e) {
			log.error("Exception decoding icon", e);
		} finally {
			DatabaseHelper.safeClose(cImage);
		}
		
		return result;
	}
	
	/**
	 * Loads existing user views by type.
	 * 
	 * @param type
	 * @return UserViews
	 */
	public UserViews loadUserViews(String type) {
		// Reads view ids of one type from the provider. A null cursor or any error gives an empty
		// set, so every item then appears unviewed.
		UserViews result = new UserViews();
		
		Cursor cViews = null;

		try {
			String[] PROJECTION = { DB_COL_ID };
			String[] whereArgs = { type };
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableMetaData.getContentType();
			cViews = cr.query(uri,
					PROJECTION, 
		            "type = ? ", 
		            whereArgs,
		            null);
	        if(cViews != null) {
				while (cViews.moveToNext()) {
				    result.addView(cViews.getString(0));
				}	        	
	        }						
		} catch (Throwable t) {
			log.error("AuxillaryContentProvider failed query operation:", t);
		} finally {
			DatabaseHelper.safeClose(cViews);
		}	
		return result;
	}

	/**
	 * Add a list of User Viewables to the user views table.
	 * 
	 * @param UserViewable[] viewables
	 */
	
	public void addToView(Iterable<UserViewable> viewables, long timestamp) {
		// One ContentValues is reused, with type and id overwritten for each viewable. Each
		// viewable is marked viewed before the insert, even if the insert then fails, and already
		// viewed ones are not skipped.
		ContentValues values = new ContentValues();
		values.put(DB_COL_TIMESTAMP, timestamp);
	
		for (UserViewable viewable : viewables) {
			try {
				viewable.setViewed(true);
				values.put(DB_COL_TYPE, viewable.getUserViewableType());
				values.put(DB_COL_ID, viewable.getId());	
				
				ContentResolver cr = getContext().getContentResolver();
				Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData.getContentType();
				cr.insert(uri, values);
			} catch (Throwable t) {
				log.error("addToView(id="+viewable.getId()+", type="+viewable.getUserViewableType()+")", t);
	
			}
		}
	}
	
	/**
	 * Uses the passed context's resolver rather than getContext, and records the message id under
	 * the type "notification_delivered".
	 */
	public void addQuvNotificationToView(Context context, String msgId, long timestamp) {
		ContentValues values = new ContentValues();
		values.put(DB_COL_TIMESTAMP, timestamp);
		
		try {
			values.put(DB_COL_TYPE, "notification_delivered");
			values.put(DB_COL_ID, msgId);		
			ContentResolver cr = context.getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData.getContentType();
			cr.insert(uri, values);
		} catch (Throwable e) {
			log.error("Insert QUV notification message into user_views table");
		}		
	}
	
	/**
	 * Add a single user viewable into user views table.
	 * 
	 * @param UserViewable viewable
	 */
	public void addToView(UserViewable viewable, long timestamp) {
		// Viewables already marked viewed are skipped, so repeat calls don't insert duplicates
		// through this path.
		if (!viewable.hasBeenViewed()) {
			try {
				viewable.setViewed(true);
				
				ContentValues values = new ContentValues();
				values.put(DB_COL_TIMESTAMP, timestamp);
				values.put(DB_COL_TYPE, viewable.getUserViewableType());
				values.put(DB_COL_ID, viewable.getId());	
				
				ContentResolver cr = getContext().getContentResolver();
				Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData.getContentType();
				cr.insert(uri, values);
			} catch (Throwable t) {
				log.error("addToView(id="+viewable.getId()+", type="+viewable.getUserViewableType()+")", t);
	
			}
		}
	}
	
	/**
	 * Add a single user viewable into user views table.
	 * 
	 * @param Context
	 * @param UserViewable viewable
	 */
	public static void addToView(Context context, UserViewable viewable, long timestamp) {
		// Creates a new helper for each call, so the post-paid brand check picks the same database
		// file as other instances.
		ContentDB db = new ContentDB(context);
		
		db.addToView(viewable, timestamp);
	}

	/**
	 * Add a LIST of user viewable into user views table.
	 * 
	 * @param Context
	 * @param UserViewable viewables
	 */
	public static void addToView(Context context, Iterable<UserViewable> viewables, long timestamp) {
		ContentDB db = new ContentDB(context);
		
		db.addToView(viewables, timestamp);
	}

	/**
	 * The statement deletes user_views rows of type "feature" whose id no longer matches a
	 * "feature" row in items. It is sent as the selection of a provider query, and the provider's
	 * items table is then cleared; each step's failure is logged separately.
	 */
	private void purgeFeatureViews() {
		// Remove any feature views that no longer exist in new content...
		final String sql = String.format(
			Locale.US,
			"delete from %1$s where %2$s = '%5$s' and not exists " +
			"(select * from %3$s as B where B.%4$s = %1$s.%4$s and "+
			"B.%2$s = '%5$s')",
			"user_views",
			DB_COL_TYPE,
			DB_TABLE_ITEMS,
			DB_COL_ID,
			"feature");
		
		try {
			
		    ContentResolver cr = getContext().getContentResolver();
		    Uri uri = AuxillaryContentDBProviderMetaData.PurgeFeaturesViewMetaData.getContentType();
			cr.query(uri, null, sql, null, null);
	    } catch (Throwable t) {
	    	log.error("AuxillaryContentProvider failed to PurgeFeaturesViewMetaData", t);
	    }
	    try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.ItemsTableMetaData.getContentType();
			cr.delete(uri, null, null);
	    } catch (Throwable t) {
	    	log.error("AuxillaryContentProvider failed to purge its Items table", t);
	    }
	}

	/**
	 * Same as purgeFeatureViews for type "notification", except the notifications table has no
	 * type column, so any notification row with the same id keeps the view.
	 */
	private void purgeNotificationViews() {
		// Remove any notification views that no longer exist in new content...
		final String sql = String.format(
			Locale.US,
			"delete from %1$s where %2$s = '%5$s' and not exists " +
			"(select * from %3$s as B where B.%4$s = %1$s.%4$s)",
			"user_views",
			DB_COL_TYPE,
			DB_TABLE_NOTIFICATIONS,
			DB_COL_ID,
			"notification");
		
		try {
			
		    ContentResolver cr = getContext().getContentResolver();
		    Uri uri = AuxillaryContentDBProviderMetaData.PurgeNotificationsMetaData.getContentType();
			cr.query(uri, null, sql, null, null);
	    } catch (Throwable t) {
	    	log.error("AuxillaryContentProvider failed to PurgeNotificationsView", t);
	    }
	}

	/**
	 * Builds the file name as writeImageToFile does: for "http" URLs it is the text after the last
	 * '/' of the URL's path and query, so a path of /img/a/logo.png?x=1 gives logo.png?x=1; other
	 * names are used as they are. Returns null when the file is missing or decoding fails.
	 */
	public static Bitmap getImageFromFile(Context context, String imgFileName) {
		Bitmap bmap = null;
		
		String imageFileNameStr = imgFileName;
		FileInputStream is = null;
		
		try {
			if (imageFileNameStr.startsWith("http")) {
				URL url = new URL(imageFileNameStr);
				imageFileNameStr = url.getFile();

				if (imageFileNameStr.indexOf('/') != -1) {
					int slashIndex = imageFileNameStr.lastIndexOf('/');
					imageFileNameStr = imageFileNameStr.substring(slashIndex + 1);
				}
			}

			String imgFile = 
				context.getDir("imageFiles", Context.MODE_PRIVATE).getAbsolutePath() 
				+ "/" + imageFileNameStr;
			
			File f = new File(imgFile);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = true;
			// inDensity and inTargetDensity get the same value, so decoding doesn't rescale the
			// bitmap.
			options.inDensity = Util.getTargetDeviceDensity(context);
			options.inTargetDensity = Util.getTargetDeviceDensity(context);

			if (f != null && f.exists()) {
				is = new FileInputStream(f);
				bmap = BitmapFactory.decodeStream(is,
						null, 
						options);

				log.debug("ImageManager RESCALED **** name=" 
						+ imgFile 
						+ " width=" 
						+ options.outWidth 
						+ " hight=" 
						+ options.outHeight
						);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					log.error("Error close read image stream:" + ioe);
				}
			}
		}

		return bmap;
	}


	/**
	 * Does nothing for a null image or bitmap. Example of the space check: an 80000-byte bitmap
	 * needs more than 180000 bytes free on the data partition, or it is only logged.
	 */
	public static void writeImageToFile(Context context, Image imgObj) {
		
		if (imgObj == null || imgObj.getBitmap() == null)
			return;
		
		StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
		// The cast to long comes before the multiply, so large block counts don't overflow int
		// arithmetic.
		long availableSize = (long)sfs.getAvailableBlocks()*sfs.getBlockSize();
		
		if (availableSize > (imgObj.getBitmap().getByteCount() + 100000)) {

			File imgDir = context.getDir("imageFiles", Context.MODE_PRIVATE);
			imgDir.mkdirs();
			String imgDirStr = imgDir.getAbsolutePath();

			FileOutputStream out = null;

			try {
				String imageFileNameStr = imgObj.getImageUrl();

				if (imageFileNameStr.startsWith("http")) {
					URL url = new URL(imageFileNameStr);
					imageFileNameStr = url.getFile();

					if (imageFileNameStr.indexOf('/') != -1) {
						int slashIndex = imageFileNameStr.lastIndexOf('/');
						imageFileNameStr = imageFileNameStr.substring(slashIndex + 1);
					}
				}

				out = new FileOutputStream(imgDirStr + "/" + imageFileNameStr);
				// Written as PNG, a lossless format, so the quality value of 100 does not change
				// the output.
				imgObj.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);

				out.close();
			} catch (FileNotFoundException fne) {
				fne.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioe) {
						log.error("Error close image write stream:" + ioe);
					}
				}
			}
		} else {
				log.error("Internal space available:  " + availableSize + "...not enough to save image "+imgObj.getImageUrl() + " to file...");
		}

	}
}
