/*
 * Base activity for a content page shown beside a sliding navigation menu. onCreate takes the page
 * id and launch source from the intent, registers the activity with LaunchFunAndGames, installs a
 * NavDrawerListFragment behind the content plus a right-side secondary menu, and routes
 * setContentView and findViewById through SlidingActivityHelper. refreshContentImpl loads the
 * shared Content, finds this page and builds its display items with PageItemFactory, and onResume
 * reports a visit each time. Subclasses supply updateItemView and may override getPageName and the
 * empty view hooks.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.ClickItem;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.lib.core.error.GenericErrorHandler;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.search.SprintZoneSearchActivity;
import com.evdaro.zone.lib.core.slidingmenu.NavDrawerListFragment;
import com.evdaro.zone.lib.core.slidingmenu.SlidingActivityHelper;
import com.evdaro.zone.lib.core.slidingmenu.SlidingMenu;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public abstract class PageActivity extends DisplayableActivity implements SlidingMenu.OnClosedListener {

	private final Logger log = Logger.getLogger(PageActivity.class);
	/**
	 * Set from the CONTENT_PAGE extra in onCreate, replaced by setPage, and filled with a fallback
	 * by getPageId.
	 */
	private String mPageId = null;
	private Content mContent = null;
	protected IZoneErrorHandler mZoneErrorHandler;
	private Page mPage = null;
	protected NavDrawerListFragment mFrag;
	protected SlidingActivityHelper mHelper;
	/**
	 * True when the source extra is "notification", the value Notifier puts on its tap intent; it
	 * drives highlighting on resume and pause.
	 */
	private boolean mFromNotification;
	/**
	 * False after onCreate and true once state has been saved, until the next onCreate.
	 */
	protected boolean mHasSavedState = false;
	
	protected String getPageName() {
		// Null by default, and this is the value onDestroy passes to the stack cleanup.
		return null;
	}
		
	public String getPageId() {
		// An id that Util.isNonEmptyString rejects is replaced by "no_id = " followed by the
		// activity's class name and cached, so visit reports still carry a page id.
		if (!Util.isNonEmptyString(mPageId) == true)
			mPageId = "no_id = " + getComponentName().getClassName();					
		return mPageId;
	}
	
	public Page getPage() {
		return mPage;
	}

	protected Content getContent() {
		return mContent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.info("PageActivity onCreate()");
		super.onCreate(savedInstanceState);
		mPageId = getIntent().getStringExtra("com.evdaro.extra.CONTENT_PAGE");
		mFromNotification = "notification".equals(getIntent().getStringExtra("com.evdaro.extra.source"));
		addToStack(this);
		mZoneErrorHandler = new GenericErrorHandler(this);

		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mHelper.setBehindContentView(getLayoutInflater().inflate(R.layout.menu_frame, null), params);
		// Only a fresh start adds the menu fragment; after recreation the fragment manager
		// restores it, so it is looked up by container instead of being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new NavDrawerListFragment();
			Bundle bundle = new Bundle();
			// The fragment gets the raw extra, which may be null even though getPageId would
			// supply a fallback.
			bundle.putString("currentPageId", mPageId);
			mFrag.setArguments(bundle);
			t.replace(R.id.menu_frame, mFrag);
			t.commit();			
		}
		else
			mFrag = (NavDrawerListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		SlidingMenu sm = mHelper.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// With accessibility on, a different behind offset is used and the action bar does not
		// slide with the content.
		if ( (Utils.isAccessibilityEnabled(this)) ) {
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset_accessibility);
			mHelper.setSlidingActionBarEnabled(false);
		}
		else {
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			mHelper.setSlidingActionBarEnabled(true);
		}
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		log.info("brand id is " + BrandData.instance().getBrand());
		// The prepaid brand disables sliding only on the two main pages; other brands disable it
		// whenever Utils.checkIsFun is true.
		if(Utils.isSprintPrePaidBrand(this)) {
			if ("zone_dis_main".equals(getPageId()) || "zone_games_main".equals(getPageId())) {
				sm.setSlidingEnabled(false);
			}
		}
		else
			sm.setSlidingEnabled(!Utils.checkIsFun());
		sm.setSecondaryMenu(R.layout.right_side_menu);
		sm.setOnClosedListener(this);
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				speakAccessibility();
			}
		});
		sm.setMode(0);
		mHasSavedState = false;
	}
	
	private void speakAccessibility() {
		// Limited to API 16 and up, where TYPE_VIEW_ACCESSIBILITY_FOCUSED exists; the opened-menu
		// listener uses it to send that event from the list.
		if (Build.VERSION.SDK_INT > 15) {
			if (this.findViewById(android.R.id.list) != null) {
				ListView lv = ((ListView)this.findViewById(android.R.id.list));
				lv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
			}
		}
	}
	
	public void handleSearch(View view) {
		Intent startSearchView= new Intent();
		startSearchView.setClass(this, SprintZoneSearchActivity.class);
		this.startActivity(startSearchView);
	}
	
	private static void addToStack(PageActivity curActivity) {
		LaunchFunAndGames.addActivityForPageInStack(curActivity);
	}
	
	private static void cleanStackPage(String name, Activity currentActivity) {
		LaunchFunAndGames.cleanLastActivityForPageInStack(name, currentActivity);
	}
	
	@Override
	public void addToView(DisplayableItem item) {
		
	}
	
	/**
	 * These hooks do nothing here, so the clearView and refreshView calls in refreshContentImpl
	 * only act when a subclass overrides them.
	 */
	@Override
	protected void refreshView() {
		
	}
	
	@Override
	protected void clearView() {
		
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		// Highlighting is switched off when the page leaves the foreground and back on in
		// onResume, only for pages opened from a notification.
		if (mFromNotification)
			Notification.HighLightingObserver.getInstance().setHighLightingControl(false);
	}
	
	@Override
	public void onDestroy() {
		cleanStackPage(getPageName(), this);
		super.onDestroy();
	}
	
	private void reportPageClick() {		
		// Each resume records one visit with the page id and the current time.
		ClickItem visit = new ClickItem(getPageId(), System.currentTimeMillis());
		ReportingDBContentProvider.insertVisitItem(this, visit);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		log.info("PageActivity.onPostCreate()");
		mHelper.onPostCreate(savedInstanceState);		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
		mHasSavedState = true;
	}
	
	@Override
	public void handleUpArrow(View view) {
		// The up arrow toggles the left drawer only when NavDrawerListFragment reports it
		// available; otherwise it does nothing.
		if (isLeftNavDrawerAvailable()) {
			mHelper.toggle();
		}
	}
	
	@Override
	public void handleRightNavDrawer(View view) {
		// An open primary menu is closed first so only the secondary menu ends up showing.
		if (mHelper.getSlidingMenu().isMenuShowing())
			mHelper.getSlidingMenu().toggle();
		mHelper.showSecondaryMenu();
	}
	
	private boolean isLeftNavDrawerAvailable() {
		return NavDrawerListFragment.isNavDrawerAvailable();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null) {
			// Views not in the activity's own hierarchy, such as those in the menu frame, are
			// looked up through the helper.
			v = mHelper.findViewById(id);
		}
		return v;
	}

	@Override
	public void setContentView(int id) {
		// Both shorter overloads end in the three-argument one, defaulting to MATCH_PARENT, so the
		// helper always registers the content view.
		setContentView(getLayoutInflater().inflate(id, null));
	}
	
	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		log.info("PageActivity.setContentView(" + v + ")");
		mHelper.registerAboveContentView(v, params);
	}

	@Override
	public void onResume() {
		if (mFromNotification)
			Notification.HighLightingObserver.getInstance().setHighLightingControl(true);
		// The action bar title and notification alert are refreshed and the visit reported before
		// super.onResume runs.
		setTitle(mZoneActionBar.getActionBarTitle());
		mZoneActionBar.updateNotificationsAlert();
		reportPageClick();
		super.onResume();
		// Temporary items held by the page are dropped on each resume.
		if (getPage() != null) {
			getPage().clearTempItems();
		}
		if (mHelper.getSlidingMenu().isMenuShowing()) {
			mHelper.getSlidingMenu().toggle(false);
		}
	}
	
	@Override
	public void onFeedUpdate(boolean manual, int source) {
		super.onFeedUpdate(manual, source);
		mFrag.updateNavDrawerItems(true);
		mFrag.buildListItems();
	}

	@Override
	public void onClosed() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mHelper.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	protected void setPage(Page page) {
		mPage = page;
		mPageId = page.getId();
	}
	
	private void checkEntertainMe() {
		Prefs mPrefs = new Prefs(PageActivity.this);
		// The entertainment main page is switched to page_scroll_view only when either saved
		// version is at least 404000; its TV and music pages are switched only when both exist.
		if ((mPrefs.getLatestVersion()>=404000) ||(mPrefs.getLaunchVersion()>=404000)) {
			if (mContent != null) {
				Page pge = mContent.getPage("zone_ent_main");
				if (pge != null) {
					Page pgeTV = mContent.getPage("zone_ent_tv");
					Page pgeMusic = mContent.getPage("zone_ent_music");
					pge.setType("page_scroll_view");
					if ((pgeTV != null) && (pgeMusic != null)) {
						pgeTV.setType("page_scroll_view");
						pgeMusic.setType("page_scroll_view");
					}
				}
			}
		}
	}
	
	@Override
	public void refreshContentImpl(boolean manual, Bundle savedInstanceState) {
		Content content = CoreZone.getContent(this);
		// Rebuilds only when a different Content object is returned or the refresh is manual; the
		// same object means nothing is redone.
		if (content != mContent || manual) {
			mContent = content;
			clearItems();
			clearView();
			if (mContent != null) {
				if (!Utils.isZone5Sprint())
					checkEntertainMe();
				
				mPage = mContent.getPage(mPageId);
				if (mPage == null) {
					// An id missing from the content sends the user up and returns before
					// refreshView, leaving the items already cleared.
					LaunchFunAndGames.handleUpArrow(this);
					return;
				}
				PageItemContainer container = new PageItemContainer() {
					@Override
					public void addPageItem(Page page, Item item, PageItem pageItem) {
						if (pageItem != null) {
							if(Utils.isZone5All(getApplicationContext(),true)) {
								// In Zone5 builds, feature items are nested under the parent page
								// item found by their parent id and dropped if that parent is not
								// found; all other items are added to the list directly.
								if ("feature".equals(item.getType())) {
									DisplayableItem parent = page.getTempPageItem(item.getParent());
									if (parent != null) {
										parent.addSubListItems(pageItem);
									}
								}
								else {
									addItem(pageItem);
								}
							}
							else
								addItem(pageItem);
						} else {
							log.error("Null page item for '" + item.toString() + "'");
						}
					}
				};
				Intent intent = getIntent();
				for (Item item : mPage.getItems()) {
					// The launch intent is passed to each factory call, so items can read its
					// extras.
					PageItemFactory.create(mPage, item, container, intent);
				}
				initializeItems(savedInstanceState);
			}
			// Runs even when no content was loaded, so the view reflects the cleared items.
			refreshView();
		}
	}

	public abstract void updateItemView(DisplayableItem pageItem);
	
	public SlidingActivityHelper getHelper() {
		return mHelper;
	}
}
