/*
 * Results page for item searches. Queries from the zone search view go to an ItemSearchEngine
 * whose listener is this activity, and each returned item is drawn as a clickable title row with a
 * divider in the result_parent container. Tapping a row runs that item's action through Action.
 */
package com.evdaro.zone.lib.core.search;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

public class ItemSearchResultActivity extends PageActivity implements ZoneSearchView.SearchListener,
		IItemSearchResponseListener {

	private ItemSearchEngine mSearchEngine;
	private ViewGroup mParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_search_result);
		mParent = (ViewGroup) findViewById(R.id.result_parent);

		mZoneActionBar.setActionBarTitle(getString(R.string.search_page_title));
		// The engine reports back to this activity through IItemSearchResponseListener.
		mSearchEngine = new ItemSearchEngine(this);
	}

	@Override
	public void onResume() {
		// Registration here is paired with unregisterSearchListener in onPause.
		registerSearchListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		unregisterSearchListener();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	public void onSearch(String searchTerm) {
		mSearchEngine.getSearchResults(searchTerm);
	}

	@Override
	public void onItemSearchSuccess(List<Item> result) {
		// Old rows are removed first, so each result set replaces the previous one; an empty list
		// shows only the no-results message, since the loop below then adds nothing.
		mParent.removeAllViews();
		if (result.size() == 0) {
			TextView tv = new TextView(this);
			tv.setPadding(24, 24, 24, 24);
			tv.setText(getString(R.string.search_no_results));
			mParent.addView(tv);
		} 
		
		for (Item item : result) {
			TextView tv = new TextView(this);
			tv.setPadding(24, 24, 24, 24);
			tv.setText(item.getTitle());
			// The item is stored as the view's tag so that mItemClickListener can read it back on
			// tap.
			tv.setTag(item);
			tv.setOnClickListener(mItemClickListener);
			View line = new View(this);
			// A full-width line one pixel high separates consecutive rows.
			line.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(Color.rgb(51, 51, 51));

			mParent.addView(tv);
			mParent.addView(line);
		}
	}

	@Override
	public void onItemSearchFailure(String errorResponse) {

	}

	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Item item = (Item) v.getTag();
			// Params are built from the item's action, uri and extra, with the last two arguments
			// null, the same way NavDrawerItem builds them.
			Action.instance().doAction(ItemSearchResultActivity.this, 
					new Params(item.getAction(), item.getUri(), item.getExtra(), null, null));
		}
	};

	@Override
	public void updateItemView(DisplayableItem item)
	{
	}

	@Override
	public void addToView(DisplayableItem item)
	{
	}

	@Override
	protected void refreshView()
	{
	}

	@Override
	protected void clearView()
	{
	}

}
