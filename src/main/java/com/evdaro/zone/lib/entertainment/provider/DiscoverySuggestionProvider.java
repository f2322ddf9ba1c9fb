/*
 * Serves search suggestions for discovery search. Input shorter than three characters is answered
 * from the recent history kept by a local SQLite helper. Longer input is sent to a remote suggest
 * service over HTTP, and its results become a MatrixCursor with search-manager columns. onCreate
 * gets the shared helper and registers the authority read from resources. insert writes rows to
 * the table named by the URI's last path segment. Helper access is synchronized on the helper
 * instance, and the helper is closed after each history read or insert.
 */
package com.evdaro.zone.lib.entertainment.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscParser;
import com.evdaro.zone.lib.entertainment.util.DiscSQLHelper;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;
import com.evdaro.zone.lib.utils.UtilForUniqueCustIden;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DiscoverySuggestionProvider extends SearchRecentSuggestionsProvider{

	private static Logger log = Logger.getLogger(DiscoverySuggestionProvider.class);
	/**
	 * Static, and assigned from a string resource in onCreate before setupSuggestions uses it.
	 */
	private static String sAuthority;
	/**
	 * Query mode stores only the query text, with no second line, for recent suggestions.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES;
	StringBuilder sb = new StringBuilder();
	private SQLiteDatabase sQLiteDatabase;
	private DiscSQLHelper discSQLHelper = null;
	 
	@Override
	public boolean onCreate() {
		discSQLHelper = DiscSQLHelper.getInstance(getContext(), null);
		sAuthority = getContext().getResources().getString(R.string.discovery_provider);
		setupSuggestions(sAuthority, MODE);
		return super.onCreate();
	}
	
	/**
	 * Only selectionArgs[0] picks the source. selection is only logged, and projection and
	 * sortOrder are ignored. For example, "ab" reads history and "abc" goes remote. Null
	 * selectionArgs returns a null cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String query = "";
        Cursor cursor = null;
        if(selectionArgs != null){
        	query = selectionArgs[0];
        	// Short input uses local history, longer input asks the remote suggest service
	        if(query.length() < 3){
	        	cursor = getRecentlyHistory(query);
	        }else{
	        	cursor = getSuggestionQuxiey(query);
	        }
        }
        String select_param="";
        if(selection != null){
        	select_param = selection;
        }
        log.debug("query() query:"+query+" select_param:"+select_param+" uri:"+uri.toString());
        return cursor;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// For example, a URI ending in "/history" inserts into the table "history".
		String tableName = uri.getLastPathSegment();
		synchronized (discSQLHelper) {
			sQLiteDatabase = discSQLHelper.getWritableDatabase(0);
			discSQLHelper.insert(tableName, values);	
		}
		if(discSQLHelper!=null)
			discSQLHelper.close();
		return null;
	}
	
	private Cursor getRecentlyHistory(String query){
		Cursor outputCursor = null;
		// Locks the same helper instance as insert, so a history read and an insert do not
		// overlap.
		synchronized (discSQLHelper) {
			sQLiteDatabase = discSQLHelper.getWritableDatabase(0);
			outputCursor = discSQLHelper.getSuggestList(query);
		}
		if(discSQLHelper!=null)
			discSQLHelper.close();
		return outputCursor;
	}
	
	/**
	 * Each result becomes one row with _ID 1, the platform search icon, and the edition name as
	 * both the display text and the intent data. A failed request yields a null list, and the
	 * loop's exception is caught, so an empty cursor is returned.
	 */
	private Cursor getSuggestionQuxiey(String query){
		LinkedList<QuixeyResultData> resultList = getQuixeySuggestTask(query);
		MatrixCursor outputCursor = new MatrixCursor(new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            }, 0);
		
		try{
			for(QuixeyResultData qData : resultList){
                outputCursor.addRow(new Object[] {1, android.R.drawable.ic_menu_search,
                		qData.editions_name, qData.editions_name});
			}
		}catch(Exception e){}
		
		return outputCursor;
	}
	
	/**
	 * Asks for at most 7 suggestions and leaves out authors, descriptions and platforms. A session
	 * id is added only when DiscUtil has one. Any exception is logged and null is returned, which
	 * the caller turns into an empty cursor.
	 */
	private LinkedList<QuixeyResultData> getQuixeySuggestTask(String keyword){
		LinkedList<QuixeyResultData> list = new LinkedList<QuixeyResultData>();
		try {
			getAndroidVersion();
			RestClient client = new RestClient("https://sprintzone.partners.quixey.com/1.0/suggest");
			client.AddParam("q", keyword);
			client.AddParam("custom_id", "YOUR_CUSTOM_ID");
			client.AddParam("partner_id", "YOUR_PARTNER_ID");
			client.AddParam("partner_secret", PartnerKeysData.instance().getPartnerKey("quixey"));
			client.AddParam("limit", "7");
			client.AddParam("include_authors", "0");
			client.AddParam("include_descriptions", "0");
			client.AddParam("include_platforms", "0");

			String sessionId = DiscUtil.getQuixeySessionId(getContext());
			if(sessionId != null){
				client.AddParam("session_id", sessionId);
			}
			client.AddParam("user_id", UtilForUniqueCustIden.getCustIden(getContext()));
			log.debug("RestClient = "+client.toString());
			client.Execute(RestClient.RequestMethod.GET);
			String response = client.getResponse();
			list = DiscParser.quixeySuggestion(response, getContext());

		} catch (Exception e) {
			log.error("Connection failed (Exception) ", e);
			list = null;
		}
		return list;
	}
	
	private String getAndroidVersion() { 
		String release = Build.VERSION.RELEASE; 
		return release; 
	} 

}
