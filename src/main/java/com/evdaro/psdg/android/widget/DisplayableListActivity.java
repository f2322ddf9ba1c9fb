/*
 * List screen built on DisplayableActivity: onCreate loads the list layout, attaches the click
 * listener and asks the subclass to build content through refreshContent. clearView replaces the
 * adapter with a new one, addToView appends to it, and refreshView attaches it and shows either
 * the list or the empty view.
 */
package com.evdaro.psdg.android.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.R;

import org.apache.log4j.Logger;

public abstract class DisplayableListActivity extends DisplayableActivity {
	public static final String PAGE_TYPE = "item_list";
	
	private final Logger log = Logger.getLogger(DisplayableListActivity.class);
	private ListView mListView = null;
	private DisplayableItemListAdapter mListAdapter = null;
	
	@Override
	public void addToView(DisplayableItem item) {
		// Requires a prior clearView, which is the only place the adapter is created.
		mListAdapter.addToView(item);
	}
	
	@Override
	protected void refreshView() {
		View emptyView = findViewById(R.id.empty_list);
		if(mListAdapter.isEmpty()) {
			Toast.makeText(
					this, 
					getString(R.string.no_items), 
					Toast.LENGTH_LONG).show();
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			log.debug(getString(R.string.no_items));

		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		mListView.setAdapter(mListAdapter);
	}
	
	@Override
	protected void clearView() {
		if (mListAdapter != null) {
			mListAdapter.clear();
		}
		mListAdapter = new DisplayableItemListAdapter();
	}
	
	final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // Clicks at positions past the adapter's items are dropped instead of indexing out of
	        // range.
	        if (position < mListAdapter.getCount()) {
	        	DisplayableItem item = mListAdapter.get(position);
	        	item.onItemClick(view, position, id);
	        }
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psdg_displayable_list);
        mListView = (ListView) findViewById(R.id.page_item_list);
        mListView.setOnItemClickListener(onItemClick); 
        refreshContent(false, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Rebuilds content before super.onResume, so the lifecycle items registered by then get
		// onResume; this also runs right after onCreate on first launch.
		refreshContent(false, null); 
		super.onResume();
	}

	public void updateItemView(DisplayableItem item) {
		int itemIndex = mListAdapter.getIndexOf(item);
		log.debug("updateItemView index=" + itemIndex + ", item=" + item.getId());
		if (itemIndex >= 0) {
			// Position of the item's view among the currently visible children
			int relativeIndex = itemIndex - mListView.getFirstVisiblePosition();
			// For example, item 12 with first visible position 10 is child 2; an item above the
			// visible range gives a negative index and one below it a null child, so rows that are
			// off screen are skipped.
			if (relativeIndex >= 0) {
				View v = mListView.getChildAt(relativeIndex);
				if (v != null) {
					item.updateView(itemIndex, v, mListView);
				}
			}
		}
	}
}
