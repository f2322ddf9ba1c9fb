package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evdaro.zone.lib.core.androidex.ZoneActionBar;
import com.evdaro.zone.lib.core.androidex.ZoneRefreshView;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.util.Utils;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Base activity of the zone pages. It drives DisplayableItem callbacks from its own lifecycle
 * (items in mItems only get onCreate; items registered with addToLifecycle also get start, resume,
 * pause, stop and destroy), holds the action bar, search and refresh menu helpers, reports item
 * clicks, and refreshes its content when the feed is updated.
 */
public abstract class DisplayableActivity extends FragmentActivity implements FeedUpdateListener {
	/**
	 * The stage values rise in order, so checks like "mLifecycle >= LIFECYCLE_ON_START" mean that
	 * stage or any later one.
	 */
	protected static final int LIFECYCLE_NONE = 0;
	protected static final int LIFECYCLE_ON_CREATE = 2;
	protected static final int LIFECYCLE_ON_START = 4;
	protected static final int LIFECYCLE_ON_RESUME = 8;

	/**
	 * The furthest stage now active. onPause and onStop step it back.
	 */
	private int mLifecycle = LIFECYCLE_NONE;
	/**
	 * Items here only ever get onCreate. Start, resume, pause, stop and destroy go only to
	 * mLifecycleItems.
	 */
	private ArrayList<DisplayableItem> mItems = new ArrayList<DisplayableItem>();
	/**
	 * An item may be in both lists. Registering here runs no callback the item has missed;
	 * initializeItems does that.
	 */
	private ArrayList<DisplayableItem> mLifecycleItems = new ArrayList<DisplayableItem>();
	private Logger log = Logger.getLogger(DisplayableActivity.class);
	/**
	 * Only clearStateHolder empties this, and onDestroy does not.
	 */
	private StateHolder mStateHolder = new StateHolder();

	protected ZoneActionBar mZoneActionBar;
	protected ZoneSearchView mZoneSearchView;
	protected ZoneRefreshView mZoneRefreshView;
	protected Tracker mTracker;

	/**
	 * Values kept by the page's parts (e.g. search results) while the activity lives.
	 */
	public static class StateHolder {
		private final HashMap<String, Object> mValues = new HashMap<String, Object>();

		public Object get(String key) {
			return mValues.get(key);
		}

		public void put(String key, Object value) {
			mValues.put(key, value);
		}

		public void remove(String key) {
			mValues.remove(key);
		}

		public void clear() {
			mValues.clear();
		}
	}

	protected int getLifecycle() {
		return this.mLifecycle;
	}

	public abstract void addToView(DisplayableItem item);
	protected abstract void clearView();
	protected abstract void refreshView();
	public abstract void refreshContentImpl(boolean force, Bundle savedInstanceState);

	/**
	 * Feed updates also come through here, with a null bundle, so an override sees those too.
	 */
	protected void refreshContent(boolean force, Bundle savedInstanceState) {
		refreshContentImpl(force, savedInstanceState);
	}

	protected void addItem(DisplayableItem item) {
		// Does not call onCreate, even when the activity is already created. Use initializeItems
		// for that.
		log.debug(item.toString());
		mItems.add(item);
	}

	/**
	 * Brings items added after the activity has already moved through its lifecycle up to the
	 * current stage. The calls run in create, start, resume order.
	 */
	protected void initializeItems(Bundle savedInstanceState) {
		// Goes over every listed item, not just new ones. The lists should hold only items not yet
		// brought up, for example right after clearItems.
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mItems) {
				item.onCreate(this, savedInstanceState);
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStart();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onResume();
			}
		}
	}

	/**
	 * Unwinds items in reverse order (pause, stop, destroy), only as far as the current stage
	 * reached, and then drops both lists.
	 */
	protected void clearItems() {
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onPause();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStop();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onDestroy();
			}
		}
		// Both lists are emptied even when the stage is NONE and no callbacks ran.
		mItems.clear();
		mLifecycleItems.clear();
	}

	public void addToLifecycle(DisplayableItem item) {
		mLifecycleItems.add(item);
	}

	public StateHolder getStateHolder() {
		return mStateHolder;
	}

	protected void clearStateHolder() {
		mStateHolder.clear();
	}

	public Tracker getActivityTracker() {
		return mTracker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the items' onCreate, so anything they trigger sees the created stage.
		mLifecycle = LIFECYCLE_ON_CREATE;
		// The application must be a ZoneApplication, or this cast throws ClassCastException.
		mTracker = ((ZoneApplication) getApplication()).getDefaultTracker();
		// Activities without an action bar (the no-UI launchers) keep mZoneActionBar null.
		if (getActionBar() != null) {
			mZoneActionBar = new ZoneActionBar(this, !Utils.checkIsFun());
		}
		// Unlike the action bar, these two are always created, so the menu and search code uses
		// them without null checks.
		mZoneSearchView = new ZoneSearchView(this);
		mZoneRefreshView = new ZoneRefreshView(this);
		// Only items added before this point get onCreate here. Later ones need initializeItems.
		for (DisplayableItem item : mItems) {
			item.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mLifecycle = LIFECYCLE_ON_START;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mLifecycle = LIFECYCLE_ON_RESUME;
		// Registered only while resumed and removed in onPause, so a page in the background never
		// refreshes from a feed update.
		FeedUpdateService.addUpdateListener(this);
		for (DisplayableItem item : mLifecycleItems) {
			item.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause moves the stage back to ON_START, and onStop moves it back to ON_CREATE.
		mLifecycle = LIFECYCLE_ON_START;
		FeedUpdateService.removeUpdateListener(this);
		for (DisplayableItem item : mLifecycleItems) {
			item.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mLifecycle = LIFECYCLE_ON_CREATE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set to NONE before the items are destroyed, so a later clearItems makes no further
		// callbacks.
		mLifecycle = LIFECYCLE_NONE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onDestroy();
		}
		mItems.clear();
		mLifecycleItems.clear();
	}

	// The page's title goes to the custom action bar, which picks the fun or care layout with it.
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mZoneActionBar != null) {
			// A null title is passed on as null, not as the text "null".
			mZoneActionBar.setActionBarTitle(title == null ? null : title.toString());
		}
	}

	// Menu: main_menu holds the search and refresh items; they show once a listener is registered.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (mZoneActionBar != null) {
			mZoneActionBar.onCreateOptionsMenu(menu);
		}
		mZoneSearchView.initializeSearch(menu);
		mZoneRefreshView.initializeRefresh(menu);
		// Always true, so the menu is shown even without an action bar.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The custom action bar gets the first chance. When it is absent or declines, the platform
		// handles the item.
		return (mZoneActionBar != null && mZoneActionBar.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
		return mZoneSearchView.onSearchRequested();
	}

	public void registerSearchListener(ZoneSearchView.SearchListener listener) {
		mZoneSearchView.registerOnSearchListener(listener);
	}

	public void unregisterSearchListener() {
		mZoneSearchView.unregisterOnSearchListener();
	}

	public void setSearchQuery(String query) {
		mZoneSearchView.setQuery(query, false);
	}

	// onClick targets of the action bar's navigation and right drawer icons.
	public void handleUpArrow(View view) {
		LaunchFunAndGames.handleUpArrow(this);
	}

	public void handleRightNavDrawer(View view) {
		LaunchFunAndGames.handleRightNavDrawer(this);
	}

	// Reporting: the slot is the 1-based position.
	public void reportItemClicked(int position, UserViewable item) {
		// For example, the first row (position 0) is reported as slot 1.
		ReportingDB.insert(this, ReportItem.createItemClicked(item, position + 1, System.currentTimeMillis()));
	}

	public void reportItemClicked(int position, UserViewable item, String data) {
		ReportingDB.insert(this, ReportItem.createItemClicked(item, position + 1, System.currentTimeMillis(), data));
	}

	/**
	 * A selection in a category carousel: reported as a click with the category as data.
	 */
	public void reportItemClicked(int position, Item item, String data, boolean selected) {
		reportItemClicked(position, item, data);
	}

	public void reportItemClickedError(int position, UserViewable item) {
		ReportingDB.insert(this, ReportItem.createItemClickedError(item, position + 1, System.currentTimeMillis()));
	}

	// Feed updates (registered while resumed): a new content is shown.
	@Override
	public void onFeedUpdate(boolean manual, int source) {
		// manual becomes force, so only a manual update forces the refresh. There is no saved
		// state, so the bundle is null.
		refreshContent(manual, null);
	}

	@Override
	public boolean onFeedUpdateError(boolean critical, int errorCode, String message) {
		log.warn("Feed update error " + errorCode + ": " + message);
		// Only logged. The shown content is left as it is.
		return false;
	}

	// Hooks for pages that can move items in their view.
	public int getCurrentPosition(DisplayableItem item) {
		// -1 means the page does not track positions. The move and scroll hooks below do nothing
		// unless a page overrides them.
		return -1;
	}

	public void moveAfter(DisplayableItem child, DisplayableItem parent, boolean moveOnlyInView) {
	}

	public void moveAfter(DisplayableItem child, String parentId, boolean moveOnlyInView) {
	}

	public void moveBefore(DisplayableItem child, DisplayableItem parent, boolean moveOnlyInView) {
	}

	public void remove(DisplayableItem item, boolean moveOnlyInView) {
	}

	public void scrollToBottom() {
	}

	public void scrollToPosition(int index) {
	}

	public void scrollItemToTop(int index) {
	}

}
