package com.evdaro.zone.lib.entertainment.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.style.CustomTypeface;
import com.evdaro.zone.lib.entertainment.ViewPagerScrollSlower;
import com.evdaro.zone.lib.entertainment.service.QuixeyTask.AppType;
import com.evdaro.zone.lib.util.ZoneUtils;
import com.evdaro.zone.sprint.dev.R;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;

/**
 * Search screen with three pager pages (free, all, paid) whose positions match FREE_APPS, ALL_APPS
 * and PAID_APPS. The tab buttons and the pager are kept in step both ways, and fragments read the
 * keyword and spelling flag through ISearchData.
 */
public class SearchableActivity extends PageActivity implements
		View.OnClickListener, ISearchData {

	private static Logger sLog = Logger.getLogger(SearchableActivity.class);

	private Button mFreeButton;
	private Button mPaidButton;
	private Button mAllButton;
	private AppType mCurrentAppType = AppType.APP_ALL;
	private String mKeywordString;
	private String mFixSpelling = "1";
	private static final String EMPTY_SPACE = " ";
	private ViewPager mPager;
	private View mCurrentSelectedButton;
	private PagerAdapter mPagerAdapter;
	/**
	 * Pager position to show once the adapter is first set. It starts on ALL_APPS (1) and is
	 * replaced by the saved "pager_pos" after recreation.
	 */
	private int mAppType = ALL_APPS;
	private static final int VIEW_PAGE_MARGIN = 15;
	private Intent mNewIntent;
	
	private int _instanceType;
	private final static int NEW_INSTANCE_TYPE = 0;
	private final static int REUSE_INSTANCE_TYPE = 1;
	/**
	 * These values double as ViewPager positions, so the order FREE=0, ALL=1, PAID=2 must match
	 * the page order the fragments expect.
	 */
	public static final int FREE_APPS = 0;
	public static final int ALL_APPS = 1;
	public static final int PAID_APPS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchable_activity);
		mZoneActionBar.setActionBarTitle(getString(R.string.search_page_title));
		sLog.debug("onCreate():");

		// Kept because onNewIntent merges the previous "context_data" into later intents, and
		// isGameSearch reads it.
		mNewIntent = getIntent();
		_instanceType = NEW_INSTANCE_TYPE;
		// initView runs before the saved state is restored, so the All button is highlighted
		// first. The adapter set up later from the options menu moves the highlight to mAppType.
		initView();

		if (savedInstanceState != null) {
			mKeywordString = savedInstanceState.getString("keyword");
			// This may be null if the saved state lacked the key. checkFixSpelling resets it to
			// "1" or "0" on the next initQuery anyway.
			mFixSpelling = savedInstanceState.getString("fixSpelling");
			mAppType = savedInstanceState.getInt("pager_pos");
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 2 keeps every fragment alive from any position, so
		// switching tabs does not rebuild a search.
		mPager.setOffscreenPageLimit(2);
		// Fixed margin and divider between the pages
		mPager.setPageMargin(VIEW_PAGE_MARGIN);
		mPager.setPageMarginDrawable(R.drawable.black);

		// Replace the pager's scroller to slow down page transitions
		try {
			// The private scroller is swapped through reflection to lengthen page animations. Any
			// failure is only logged, and the pager keeps its default speed.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScrollSlower scroller = new ViewPagerScrollSlower(
					mPager.getContext(), new LinearInterpolator(), 350);
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
			sLog.debug("Scroller Duration Set on ViewPager Failed"
					+ e.getMessage());
		} catch (Exception ex) {
			sLog.debug("Scroller Duration Set on ViewPager Failed"
					+ ex.getMessage());
		}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(final int state) {
			}

			@Override
			public void onPageScrolled(final int position,
					final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				clearAndSetButtonState(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		sLog.debug("onResume():");
		// This reapplies the highlight and mCurrentAppType from the last selected button, because
		// state may have been reset while paused.
		clearAndSetButtonState(mCurrentSelectedButton);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		initSearchView(menu);
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		sLog.debug("onPause():");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		sLog.debug("onSaveInstanceState():");
		outState.putString("keyword", mKeywordString);
		outState.putString("fixSpelling", mFixSpelling);
		// The live pager position is saved rather than mAppType, so the page the user last viewed
		// is the one restored.
		outState.putInt("pager_pos", mPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		sLog.debug("onNewIntent():");
		// From here on, keyword lookups log as reused. Only the first onCreate path uses
		// NEW_INSTANCE_TYPE.
		_instanceType = REUSE_INSTANCE_TYPE;
		
		//mNewIntent will have old context data, so get it and reset
		//it onto new intent
		Bundle contextData = mNewIntent.getBundleExtra("context_data");
		// The new intent gets the first intent's context so a games search stays a games search
		// across repeated queries. An extra already on the new intent is overwritten.
		if(contextData != null) {
			intent.putExtra("context_data", contextData);
		}
		mNewIntent = intent;
		// A screen recreated later starts from this search, not from the first one.
		setIntent(intent);
		
		// The adapter already exists by now, so initSearchPagerAdapter will not reset the page.
		// The fragments pick up the new keyword through getKeyword.
		initQuery(mNewIntent, _instanceType);
	}

	/**
	 * In initView() method, it initializes views on this activity.
	 */
	private void initView() {
		
		mFreeButton = (Button) findViewById(R.id.btn_free_apps);
		mFreeButton.setOnClickListener(this);
		mPaidButton = (Button) findViewById(R.id.btn_paid_apps);
		mPaidButton.setOnClickListener(this);
		mAllButton = (Button) findViewById(R.id.btn_all_apps);
		mAllButton.setOnClickListener(this);
		
		setButtonText();
		CustomTypeface.applyFonts(mFreeButton, this);
		CustomTypeface.applyFonts(mPaidButton, this);
		CustomTypeface.applyFonts(mAllButton, this);
		
		// set "all_apps" as default selected button
		clearAndSetButtonState(mAllButton);
	}
	
	/** sets the button labels based on the app/game context  
	 */
	private void setButtonText() {
		// Set Free, All and Paid button labels based on whether it is Apps or Games
		if(isGameSearch()) {
			mFreeButton.setText(getResources().getString(R.string.free) + " " + 
					getResources().getString(R.string.games));
			mAllButton.setText(getResources().getString(R.string.all) + " " + 
					getResources().getString(R.string.games));
			mPaidButton.setText(getResources().getString(R.string.paid) + " " + 
					getResources().getString(R.string.games));
		} else {
			mFreeButton.setText(getResources().getString(R.string.free) + " " + 
					getResources().getString(R.string.apps));
			mAllButton.setText(getResources().getString(R.string.all) + " " + 
					getResources().getString(R.string.apps));
			mPaidButton.setText(getResources().getString(R.string.paid) + " " + 
					getResources().getString(R.string.apps));
		}		
	}

	/**
	 * In initSearchView() method, it initializes search view on top of this
	 * activity.
	 */
	private void initSearchView(Menu menu) {
		mZoneSearchView.initializeSearchManager(menu, false);
		mZoneSearchView.setQueryHint(R.string.search_apps);
		mZoneSearchView.setQuery("", false);
		// The query is filled in only after the menu exists, because it needs mZoneSearchView set
		// up. This is why the first search starts from onCreateOptionsMenu and not from onCreate.
		initQuery(mNewIntent, _instanceType);
	}

	/**
	 * In initQuery() method,it init a search keyword into search action bar.
	 */
	private void initQuery(Intent intent, int instanceType) {
		String keyword = getSearchKeyword(intent, instanceType);
		checkFixSpelling(intent);
		// The keyword may be null when the action is neither SEARCH nor VIEW. It is still stored,
		// written to history and reported.
		mKeywordString = keyword;
		insertHistorySearch(keyword);
		mZoneSearchView.expandActionView(false);
		mZoneSearchView.setQuery(keyword, false);
		initSearchPagerAdapter();
		ZoneUtils.setZoneReporting(this,
				2, "FZ : QS : ", "search", keyword);
	}

	/**
	 * In checkFixSpelling() method, if it contains special Uri , reset
	 * FixSpelling parameter.
	 */
	private void checkFixSpelling(Intent intent) {
		String originalQuery = null;
		Uri data = intent.getData();
		// The default is "1". Only a URI with the "quxieysearchfix" scheme turns spelling
		// correction off ("0"). A URI with no scheme makes getScheme() return null, and equals
		// then throws.
		mFixSpelling = "1";
		if (data != null) {
			originalQuery = data.getLastPathSegment();
			if (data.getScheme().equals("quxieysearchfix")) {
				mFixSpelling = "0";
			}
			sLog.debug("data:" + data.toString());
			sLog.debug("originalQuery:" + originalQuery);
		}
	}

	/**
	 * In getSearchKeyword() method, it get a search keyword through intents,
	 * whether a keyword input or search history.
	 */
	private String getSearchKeyword(Intent intent, int instanceType) {
		String keyword = null;
		StringBuilder str = new StringBuilder();
		switch (instanceType){
		case NEW_INSTANCE_TYPE :
			str.append("New Instance Type");
			break;
		case REUSE_INSTANCE_TYPE :
			str.append("ReUse Instance Type");
			break;	
		}
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			str.append("ACTION_SEARCH keyword:");
			keyword = intent.getStringExtra("query");
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())){
			str.append("ACTION_VIEW keyword:");
			final Uri uri = intent.getData();
			// A VIEW intent must carry data. The keyword is the last path segment of that URI.
			keyword = uri.getLastPathSegment();
		} 
		str.append(keyword);
		sLog.debug(str.toString());
		return keyword;
	}

	/**
	 * In initSearchPagerAdapter() method,it inits search PagerAdapter and
	 * selects the current page.
	 */
	private void initSearchPagerAdapter() {
		// The adapter is built once per activity instance. Later queries reuse it, and the page is
		// not changed.
		if (mPagerAdapter == null) {
			final FragmentManager fm = this.getSupportFragmentManager();
			mPagerAdapter = new SearchPagerAdapter(fm);
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mAppType);
			clearAndSetButtonState(mAppType);
		}
	}

	/**
	 * SearchPagerAdapter extends FragmentPagerAdapter. We override
	 * getItem(int) and getCount() to implement this PagerAdapter. It also
	 * updates the current type of apps (all, free or paid) from the pager
	 * position whenever a fragment is created.
	 */
	public class SearchPagerAdapter extends FragmentPagerAdapter {

		public SearchPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(final int position) {
			sLog.debug(" getItem(), Position: " + position);
			//By calling this method here, we make sure that, we are loading the
			//Type of zone app(All, Paid or Free) properly.
			setCurrentAppType();
			Fragment fragment = new SearchAppsFragment();
			Bundle args = new Bundle();
			// Each fragment is told its page index, 0 free, 1 all, 2 paid, and should use it to
			// choose its filter.
			args.putInt("pagenumber", position);
			fragment.setArguments(args);
			return fragment;
		}
	}

	@Override
	public void addToView(DisplayableItem item) {

	}

	@Override
	protected void refreshView() {

	}

	@Override
	protected void clearView() {

	}

	/**
	 * In insertHistorySearch() method, it adds a search history into
	 * search action bar.
	 */
	private void insertHistorySearch(String query) {
		String discAuthority = getResources().getString(
				R.string.discovery_provider);
		mZoneSearchView.addSearchHistory(
				Uri.parse("content://" + discAuthority + "/SearchHistory"),
				query);
	}

	@Override
	public void updateItemView(DisplayableItem item) {

	}

	/**
	 * The method clears default button state and sets button state when it
	 * slides page.
	 */
	private void clearAndSetButtonState(final int viewIndex) {
		// Any index other than FREE_APPS or PAID_APPS, including ALL_APPS and out-of-range values,
		// selects the All button.
		View button = mAllButton;
		if (viewIndex == FREE_APPS) {
			button = mFreeButton;
		} else if (viewIndex == PAID_APPS) {
			button = mPaidButton;
		} else {
			button = mAllButton;
		}
		clearAndSetButtonState(button);
	}

	/**
	 * All three tabs are cleared first so only one stays highlighted. mCurrentAppType is changed
	 * only if the view is one of the three buttons. Otherwise it keeps its old value, but that
	 * view is still marked selected.
	 */
	private void clearAndSetButtonState(final View button) {
		mFreeButton.setPressed(false);
		mFreeButton.setBackgroundResource(R.drawable.tab_normal);
		mPaidButton.setPressed(false);
		mPaidButton.setBackgroundResource(R.drawable.tab_normal);
		mAllButton.setPressed(false);
		mAllButton.setBackgroundResource(R.drawable.tab_normal);
		
		button.setPressed(true);
		if (mFreeButton.equals(button)) {
			mCurrentAppType = AppType.APP_FREE;
		} else if (mPaidButton.equals(button)) {
			mCurrentAppType = AppType.APP_PAID;
		} else if (mAllButton.equals(button)) {
			mCurrentAppType = AppType.APP_ALL;
		}
		mCurrentSelectedButton = button;
		mCurrentSelectedButton.setBackgroundResource(R.drawable.tab_selected);
	}

	@Override
	public void onClick(final View button) {
		clearAndSetButtonState(button);
		// The button is mapped to its position through AppType, so clicking a tab animates the
		// pager to the matching page.
		int position = getViewPagerPosition(mCurrentAppType);
		mPager.setCurrentItem(position, true);
	}

	/**
	 * The method sets the current button appType. It calls this method from
	 * PageAdapter , it set correct appType.
	 */
	private void setCurrentAppType() {
		int position = mPager.getCurrentItem();
		clearAndSetButtonState(position);
	}

	/**
	 * The getKeyword() method returns keyword.
	 */
	@Override
	public String getKeyword() {
		return mKeywordString;
	}

	/**
	 * The getFixSpelling() method returns FixSpelling parameter.
	 */
	@Override
	public String getFixSpelling() {
		return mFixSpelling;
	}

	/**
	 * The getViewPagerPosition() method returns viewPager Position.
	 */
	private int getViewPagerPosition(final AppType appType) {
		if (appType.equals(AppType.APP_FREE)) {
			return FREE_APPS;
		} else if (appType.equals(AppType.APP_PAID)) {
			return PAID_APPS;
		} else {
			return ALL_APPS;
		}
	}
	
	/* verifies whether the search was started from the games main page */
	@Override
	public boolean isGameSearch() {

		// This returns true only when the context bundle's "page_id" is "zone_games_main". No
		// intent, no context, or any other page gives an app search.
		if (mNewIntent != null) {

			Bundle contextData = mNewIntent.getBundleExtra("context_data");
			
			// if no context passed, then app search
			if (contextData != null) {
				String pageId = contextData.getString("page_id");

				if ("zone_games_main".equals(pageId)) {
					return true;
				}
			}
		}
		return false;
	}
}
