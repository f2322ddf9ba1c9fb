package com.evdaro.zone.lib.core.search;

import android.os.Bundle;
import android.view.Menu;

/**
 * Search screen of the pages' search button: searches the zone's content with ItemSearchEngine,
 * lists the items found, and keeps each query in the recent searches.
 */
public class SprintZoneSearchActivity extends ItemSearchResultActivity {

	private ZoneSearchRecentSuggestions mRecentSuggestions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecentSuggestions = new ZoneSearchRecentSuggestions(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Opened to search, so the search field is open for typing at once
		mZoneSearchView.expandActionView(true);
		return result;
	}

	@Override
	public void onSearch(String searchTerm) {
		mRecentSuggestions.saveRecentQuery(searchTerm, null);
		super.onSearch(searchTerm);
	}
}
