package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.widget.ListView;

import com.evdaro.zone.lib.util.Messaging;

import org.apache.log4j.Logger;

/**
 * Activity for displaying the tiled page.  This implementation of PageActivity leverages a list adapter in order 
 * to properly render the page's tiled items.
 */
public class TiledPageActivity extends PageActivity
{

	/** The unique value to use in the tiled-tag of JSON document. */
	public static final String PAGE_TYPE = "tiled";
	private final Logger log = Logger.getLogger(TiledPageActivity.class);

	protected ListView mListView = null;
	protected TiledItemListAdapter mTileAdapter = null;

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#addToView(com.evdaro.zone.lib.core.DisplayableItem)
	 */
	@Override
	public void addToView(DisplayableItem item)
	{
		mTileAdapter.addToView(item);
	}

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#clearView()
	 */
	@Override
	protected void clearView()
	{
		// Drops the old adapter's data and always creates a fresh adapter, which addToView then
		// fills.
		if (this.mTileAdapter != null)
		{
			this.mTileAdapter.notifyDataSetInvalidated();
			this.mTileAdapter.clear();
		}
		this.mTileAdapter = new TiledItemListAdapter(this);
	}

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#refreshView()
	 */
	@Override
	protected void refreshView()
	{
		// Must run first so a trailing unpaired tile becomes a row before the empty check.
		this.mTileAdapter.finalizeView();
		if (this.mTileAdapter.isEmpty())
		{
			Messaging.showError(this, getString(R.string.no_items));
			this.log.debug("No items to display, pageId=" + getPage().getId());
			// finish() does not return early, so the adapter is still attached below.
			finish();
		}
		if (this.mListView != null)
		{
			this.mListView.setAdapter(this.mTileAdapter);
		}
	}

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tiled_page_activity);

		this.mListView = (ListView) findViewById(R.id.main_grid);

		if (this.mListView != null)
		{
			this.mListView.setDivider(getResources().getDrawable(R.drawable.transparent));
		}

		getIntent();

		refreshContent(false, savedInstanceState);
	}

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#onResume()
	 */
	@Override
	public void onResume()
	{
		// Runs before super.onResume(), so content is refreshed on every resume, including the one
		// right after onCreate.
		refreshContent(false, null);
		super.onResume();
		setTitle(getString(R.string.app_name));
	}

	/**
	 * @see com.evdaro.zone.lib.core.PageActivity#updateItemView(com.evdaro.zone.lib.core.DisplayableItem)
	 */
	@Override
	public void updateItemView(DisplayableItem item)
	{

		refreshContent(true, null);
	}
}
