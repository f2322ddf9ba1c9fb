/*
 * Turns search queries from the activity's search view into a music search action, plus a
 * reporting record, for as long as the page item's text enables it. onCreate registers or
 * unregisters this item as the search listener and adds it to the lifecycle so that onDestroy can
 * unregister it. onSearch builds a URI from the item's URI and the encoded query, runs it through
 * Action, and then stores a report row. The item has no visible view.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

public class MusicPlusSearchItem extends PageItem implements ZoneSearchView.SearchListener {
	public static final String ITEM_TYPE = "music_plus_search_item";
	private static String TAG = "MusicPlusSearchItem";
	private static Logger log = Logger.getLogger(MusicPlusSearchItem.class);

	private static final String SEARCH_ENABLED = "enabled";


	private ReportItem reportItem;
	
	protected MusicPlusSearchItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity displayableActivity,
			Bundle savedInstanceState) {
		super.onCreate(displayableActivity, savedInstanceState);
		// Search is turned on only when the item text equals "enabled", in any letter case; any
		// other text removes whatever listener is registered.
		if(getItem().getText().equalsIgnoreCase(SEARCH_ENABLED)){
			getContext().registerSearchListener(this);
		}
		else{
			getContext().unregisterSearchListener();
		}
		// Joining the lifecycle is what brings the onDestroy call that removes the listener.
		getContext().addToLifecycle(this);
	}

	@Override
	public void onDestroy() {
		getContext().unregisterSearchListener();
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {

			container.addPageItem(page, item, new MusicPlusSearchItem(page, item));
		}
	}

	@Override
	public void onSearch(String query) {
		// The report is built before the action runs and is inserted into ReportingDB after it.
		reportItem  = getSearchReportItem(query);
		Action.instance().doAction(getContext(), createParams(query));
		ReportingDB.insert(getContext(), reportItem);
	}

	/**
	 * Protected so that subclasses can supply a different report row for the same query.
	 */
	protected ReportItem getSearchReportItem(String searchQuery){
		return new ReportItem(2, "search", System.currentTimeMillis(),
				"zone_music_search_item", searchQuery, null);
	}
	
	private Params createParams(String searchString){
		StringBuilder uri = new StringBuilder();
		uri.append(getItem().getUri());
		// Encoding leaves spaces alone and the replace then turns each one into '+', while other
		// reserved characters are percent-encoded; "  rock & roll " becomes "rock+%26+roll", added
		// to the item URI as is.
		uri.append(Uri.encode(searchString.trim(), " ").replace(' ', '+'));
		// The URI is logged only when debug logging is enabled for the tag.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			log.debug("Send URI to MusicPlus: " + uri.toString());
		}
		// The item's template picks the action, and the built URI is its only argument.
		Params params = new Params(getItem().getTemplate(), uri.toString(), null, null, null);
		return params;
	}
	
}
