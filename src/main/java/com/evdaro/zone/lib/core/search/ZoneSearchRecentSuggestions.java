package com.evdaro.zone.lib.core.search;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.evdaro.zone.lib.core.R;

import org.apache.log4j.Logger;

/**
 * Recent search queries kept by the discovery suggestion provider, in its SearchHistory table.
 */
public class ZoneSearchRecentSuggestions extends SearchRecentSuggestions {
	private static final Logger log = Logger.getLogger(ZoneSearchRecentSuggestions.class);

	private final Context mContext;
	private final Uri mHistoryUri;

	public ZoneSearchRecentSuggestions(Context context) {
		super(context, context.getString(R.string.discovery_provider), SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		mContext = context;
		mHistoryUri = Uri.parse("content://" + context.getString(R.string.discovery_provider) + "/SearchHistory");
	}

	@Override
	public void saveRecentQuery(String queryString, String line2) {
		ContentValues values = new ContentValues();
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, queryString);
		try {
			mContext.getContentResolver().insert(mHistoryUri, values);
		} catch (RuntimeException e) {
			log.error("Saving search history failed", e);
		}
	}
}
