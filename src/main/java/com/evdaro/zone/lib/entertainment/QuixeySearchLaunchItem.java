/*
 * Sends search queries from the page's search view to SearchableActivity. The item produces no
 * view on the page. onCreate adds it to the activity's lifecycle and registers it as the search
 * listener. From then on, each submitted query starts SearchableActivity with ACTION_SEARCH and
 * the query under SearchManager.QUERY. The lifecycle overrides only log and pass the call on to
 * PageItem.
 */
package com.evdaro.zone.lib.entertainment;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.entertainment.search.SearchableActivity;

import org.apache.log4j.Logger;

/**
 * Page item that shows no view; it takes the page's search queries to the app search.
 */
public class QuixeySearchLaunchItem extends PageItem implements ZoneSearchView.SearchListener {
	
	public static final String ITEM_TYPE = "quixey_search_launch_item";
	private static Logger log = Logger.getLogger(QuixeySearchLaunchItem.class);
	
	protected QuixeySearchLaunchItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity displayableActivity,
			Bundle savedInstanceState) {
		super.onCreate(displayableActivity, savedInstanceState);
		// Lifecycle registration comes before the listener registration, and both use the activity
		// passed in rather than the stored context.
		displayableActivity.addToLifecycle(this);
		displayableActivity.registerSearchListener(this);
		log.debug("onCreate()");
		
	}
	
	@Override
	public void onResume() {
		log.debug("onResume()");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		log.debug("onPause()");
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		log.debug("onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;   /* Doesn't produce a view for visible inclusion on a page */
	}

	@Override
	public int getViewType() {
		return 0;
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new QuixeySearchLaunchItem(page, item));
		}
	}

	private StringBuilder sb;
	
	@Override
	public void onSearch(String query) {
		sb = new StringBuilder();
		sb.append("Quixey search submitted = ");
		sb.append(query);
		log.debug(sb.toString());
		if((query != null) && (query.length() > 0)){
			sb = new StringBuilder();
			sb.append(getPage().getId());
			sb.append(",");
			sb.append(query);
		}
		// The activity starts for every query, null or empty included, with the query passed
		// unchanged as the search extra.
		getContext().startActivity(new Intent(getContext(), SearchableActivity.class)
				.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}
}
