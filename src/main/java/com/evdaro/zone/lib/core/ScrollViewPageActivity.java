package com.evdaro.zone.lib.core;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.evdaro.productsolutions.common.view.EmptyView;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <p>
 * Scroll View Page Activity, a different type of implementation from the
 * standard Page Activity. This Scroll View Activity shows its
 * tiles vertically below each other.
 * 
 * Use case: <br>
 * Set the PAGE TYPE = page_scroll_view in the page configuration. <br>
 * </p>
 */
public class ScrollViewPageActivity extends PageActivity implements ObservableScrollView.Callbacks, ZoneSearchView.SearchContextDataSupplier {
	
	public static final String PAGE_TYPE = "page_scroll_view";
	
	private static Logger sLog = Logger.getLogger(ScrollViewPageActivity.class);
	
	/** layout view that displays all Displayable Items */
	private LinearLayout mCustomPage = null;

	/** layout of scrollview */
	private ObservableScrollView mObservableScrollView = null;

	/** Item that should be at the top of the view */
	private int mAnchorItem = 0;

	/** set to true if you wish to see a blank space at the bottom of the page */
	protected boolean mAddBottomPadding = true;

	/** list of items to display */
	private ArrayList<DisplayableItem> mDisplayItems = new ArrayList<DisplayableItem> ();

	@Override
	public void addToView(DisplayableItem item) {
		sLog.debug("addToView()");
		if (item instanceof PageItem) {
			PageItem it = (PageItem) item;
			// Under this check, "feature" items are dropped and the bottom padding item is kept
			// last: each new item is inserted just before it. With padding P and items A, B the
			// list reads A, B, P.
			if (Utils.isZone5All(this, true)) {
				if (!"feature".equals(it.getItem().getType())) {
					if (mAddBottomPadding && !Utils.checkIsFun()) {
						// The padding item is added with the first item, so an empty list stays
						// empty until something is added.
						if (mDisplayItems.isEmpty()) {
							mDisplayItems.add(new PageBottomPaddingItem(this));
						}
						mDisplayItems.add(mDisplayItems.size() - 1, item);
					} else {
						mDisplayItems.add(item);
					}
				}
			} else {
				mDisplayItems.add(item);
			}
		}
	}
	
	/**
	 * Scrolls the view to the last item in the view
	 */
	@Override
	public void scrollToBottom() {
		mCustomPage.post(new Runnable () {
			@Override
			public void run() {
				// Makes the last child visible and scrolls to the end of the page, if there is a child.
				View v = mCustomPage.getChildAt(mCustomPage.getChildCount() - 1);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
					mObservableScrollView.scrollTo(0, mCustomPage.getBottom());
				}
			}
		});
	}
	
	/**
	 * Scrolls the view to the selected item in the view
	 * @param index - index of the item used to scroll
	 */
	@Override
	public void scrollToPosition(final int index) {
		mCustomPage.post(new Runnable () {
			@Override
			public void run() {
				// The index maps straight to a child view, so it must be within the laid-out
				// children.
				View v = mCustomPage.getChildAt(index);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
					mObservableScrollView.scrollTo(0, v.getTop());
				}
			}
		});
	}
	
	@Override
	public void remove(DisplayableItem item, boolean notifyParent) {
		mDisplayItems.remove(item);
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Scroll Activity refresh condition:
	 * <p>
	 * 1. If there are items to be displayed, show success data.
	 * 2. If there are no items to be displayed, alert user that there are no items.
	 * 
	 */
	@Override
	protected void refreshView() {
		if (sLog.isDebugEnabled()) {
			sLog.debug("refreshView(): pageId = " + getPage().getId()
				+ "; number of items for page = " + mDisplayItems.size());
		}
		// An empty page shows an error and closes instead of rendering a blank screen.
		if (mDisplayItems.isEmpty()) {
			Messaging.showError(this, getString(R.string.no_items));
			sLog.debug("No items to display, pageId=" + getPage().getId());
			finish();
		} else {
			// Both containers are cleared first so a repeated refresh does not duplicate views.
			mCustomPage.removeAllViews();
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.sticky_view);
			ll.removeAllViews();

			for (int i=0; i<mDisplayItems.size(); i++) {
				DisplayableItem item = mDisplayItems.get(i); 
				String template = null;
				if (item.getUserViewableItem() != null) {
					template = item.getUserViewableItem().getTemplate();
				}
				// A template containing "!anchor" marks the row that sticks at the top. If several
				// rows match, the last one wins mAnchorItem.
				boolean isAnchorRow = template == null ? false : template.indexOf("!anchor") >=0;
				if (isAnchorRow) {
					mAnchorItem = i;
					sLog.debug("Adding to sticky view = [" + i + "] " + item.getUserViewableItem().getTitle());
					// The anchor row's real view goes into the sticky container. The scroll list
					// gets a placeholder at the same index, so child indexes still match
					// mDisplayItems.
					View	nv = item.getView(i, null, mCustomPage);
					ll.addView(nv);
					
					// Add a dummy view so it doesn't need revalidation
					EmptyView tv = new EmptyView(this);
					tv.setEnabled(false);
					mCustomPage.addView(tv);
				} else {
					View v = item.getView(i, null, mCustomPage);
					if (item.getUserViewableItem() != null) {
						sLog.debug("Adding to view = " + item.getUserViewableItem().getTitle());
					}
					mCustomPage.addView(v);
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// ugly hack to set dimensions of the anchor placeholder to those of the sticky view
		View viewWithDataUsageTopLayout = ((LinearLayout) this.findViewById(R.id.sticky_view)).getChildAt(0);
		if(viewWithDataUsageTopLayout != null){
			View dummyView2 =  mCustomPage.getChildAt(mAnchorItem);
			dummyView2.setLayoutParams(new LinearLayout.LayoutParams(viewWithDataUsageTopLayout.getWidth(), viewWithDataUsageTopLayout.getHeight()));
		}
		
	}

	@Override
	protected void clearView() {
		if (mDisplayItems != null) {
			mDisplayItems.clear();
		} else {
			mDisplayItems = new ArrayList<DisplayableItem> ();
		}
	}

	@Override
	public void onDestroy() {
		sLog.debug("Scrollview OnDestroy DEFAULT page=" + getPageId());
		super.onDestroy();
		// Runs after super.onDestroy, so the parent's teardown still sees the items.
		clearView();
		mCustomPage = null;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * On Create is called, its declarative views are inflated, and found here.
	 * Declarative views control how the display looks.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sLog.debug("onCreate()");
		
		// Under this check the layout depends on the brand; otherwise the postpaid layout is
		// always used.
		if (Utils.isZone5All(this, true)) {			
			if (Utils.isSprintPostPaidBrand(this)) {
				setContentView(R.layout.scroll_view_activity);
			} else {
				setContentView(R.layout.scroll_view_prepaid_activity);
			}
		} else {
			setContentView(R.layout.scroll_view_activity);
		}

		mCustomPage = (LinearLayout) findViewById(R.id.custom_page);
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.custom_page_container);
		mObservableScrollView.setCallbacks(this);

		// Repositions the sticky view after every layout pass as well as on scroll, so it is right
		// before the user scrolls.
		mCustomPage.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					onScrollChanged();						
				}
			}
		);
		
		refreshContent(false, savedInstanceState);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bRet = super.onCreateOptionsMenu(menu);
		Log.i("SCROLLVIEW PAGE", "on create options: page id is - " + getPageId ());
		mZoneSearchView.setSearchContextDataSupplier(this);

		// Only these two pages on non-prepaid brands set up the search manager and return true.
		// Every other page only sets the music hint.
		if ("zone_dis_main".equals(getPageId()) && !Utils.isSprintPrePaidBrand(this)) {
			mZoneSearchView.initializeSearchManager(menu, true);
			mZoneSearchView.setQueryHint(R.string.search_apps);
			mZoneSearchView.setQueryTextColor(Color.WHITE);
			bRet = true;
		} else if ("zone_games_main".equals(getPageId()) && !Utils.isSprintPrePaidBrand(this)) {
			mZoneSearchView.initializeSearchManager(menu, true);
			mZoneSearchView.setQueryHint(R.string.search_games);
			mZoneSearchView.setQueryTextColor(Color.WHITE);
			bRet = true;
		} else {
			mZoneSearchView.setQueryHint(R.string.search_music);
		}
		
		return bRet;
	}

	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Keeps the sticky view positioned over the anchor placeholder,
	 * pinned at the top once the placeholder scrolls past it.
	 */
	@Override
	public void onScrollChanged() {
		View stickyView = findViewById(R.id.sticky_view);
		View placeHolder = mCustomPage.getChildAt(mAnchorItem);
		if (stickyView != null && placeHolder != null && mObservableScrollView != null) {
			// Example: placeholder top 300 with scroll 120 gives an offset of 180. Once the scroll
			// passes 300 the offset is clamped to 0 and the view stays pinned.
			stickyView.setTranslationY(Math.max(0, placeHolder.getTop() - mObservableScrollView.getScrollY()));
		}
	}

	@Override
	public void onTouchDown() {
		//NA
	}
	
	@Override
	public void onTouchUp() {
		//NA
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * onResume() is called when the Scroll Activity view is invoked. 
	 * <p>
	 * Prepare lists of data to refresh content. 
	 * <p>
	 * Set the Page Title accordingly 
	 */
	@Override
	public void onResume() {	
		sLog.debug("ScrollViewActivity.onResume(), pageId=" + (getPage() != null ? getPage().getId() : null));
		// Content is refreshed before super.onResume on every resume, in addition to the refresh
		// in onCreate.
		refreshContent(false, null);
		mZoneSearchView.collapseActionView();
		
		if (getPage() != null) {
			mZoneActionBar.setActionBarTitle(getPage().getTitle());
		}

		super.onResume();
	}

	@Override
	public void updateItemView(DisplayableItem item) {
		item.invalidateView();
		// Only invalidates the item; the index is used for logging alone.
		int itemIndex = mDisplayItems.indexOf(item);
		if (sLog.isDebugEnabled()) {
			sLog.debug("updateItemView(): ix = " + itemIndex);
		}
	}

	@Override
	public Bundle getContextData() {
		Bundle bundle = new Bundle();
		bundle.putString("page_id", getPageId ());
		return bundle;
	}

}
