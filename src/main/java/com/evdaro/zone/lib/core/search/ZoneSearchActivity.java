/*
 * Search list page that adds the search control to its options menu and, each time it resumes,
 * saves its page id and collapses the search view.
 */
package com.evdaro.zone.lib.core.search;

import android.content.SharedPreferences;
import android.view.Menu;

import com.evdaro.zone.lib.core.ListPageActivity;

public class ZoneSearchActivity extends ListPageActivity {
	public static final String PAGE_TYPE = "zone_search_list";

	public static final String PREF_NAME = "zoneSearchId";
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		mZoneSearchView.initializeSearchManager(menu, true);
		return result;
	}

	@Override
	public void onResume() 
	{
		// The page id is stored under the key "zoneSearch" in the private "zoneSearchId"
		// preferences; commit writes it synchronously before super.onResume runs.
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("zoneSearch", getPageId());
		editor.commit();
		mZoneSearchView.collapseActionView();
		super.onResume();
	}
}
