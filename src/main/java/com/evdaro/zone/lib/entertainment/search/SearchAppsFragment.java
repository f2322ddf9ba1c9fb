/*
 * Shows app search results for one page, whose number picks the app type: 0 is free, 2 is paid,
 * any other is all. onCreateView inflates the root, onActivityCreated builds views from it, and
 * onResume calls initQuery. initQuery compares the host's keyword with the one cached in the
 * activity's StateHolder, clears stale cached lists, then shows this page's cached list or starts
 * a QuixeyTask. The task calls preSearch and reportQuixeyList back; the list is cached per app
 * type and shown. Row clicks open an ad URL, the installed app or its market page, and log a click
 * in ReportingDB.
 */
package com.evdaro.zone.lib.entertainment.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.QuixeySearchAdapter;
import com.evdaro.zone.lib.entertainment.service.QuixeyEventTask;
import com.evdaro.zone.lib.entertainment.service.QuixeyTask;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.utils.UtilForUniqueCustIden;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SearchAppsFragment extends Fragment implements QuixeyTask.iQuixeyTaskListener, AdapterView.OnItemClickListener {
	
	/**
	 * Keys into the activity's StateHolder, so every instance attached to the same activity shares
	 * the cached keyword and the three result lists.
	 */
	private static final String STATE_HOLDER_SEARCH_KEYWORD_KEY = "quixey_search_keyword";
	private static final String STATE_HOLDER_FREE_APPS_RESULT_KEY = "quixey_search_free_apps_result";
	private static final String STATE_HOLDER_PAID_APPS_RESULT_KEY = "quixey_search_paid_apps_result";
	private static final String STATE_HOLDER_ALL_APPS_RESULT_KEY = "quixey_search_all_apps_result";
	public static final		int NUM_PAGES				 		= 3;
	/**
	 * Comes from the "pagenumber" argument, or from saved state when there is one.
	 */
	private int mPageNumber;
    /**
     * showResult only checks for STATE_SEARCH, to keep the processing view up while no list exists
     * yet.
     */
    private enum SearchState {
    	STATE_INIT, STATE_SEARCH, STATE_SUCCESS, STATE_NORESULT, STATE_UNKNOWN
    }
    
    private SearchState mSearchState = SearchState.STATE_INIT;
    /**
     * Same list instance that is cached in the StateHolder; null means nothing is fetched or
     * cached yet for this page's type.
     */
    LinkedList<QuixeyResultData> mQuixeyResultList;
    private ListView mListView;
    private TextView mNoResultTextView;
    private View mProcessingView;
    private TextView mSpellCorrectionTextView;
    private ViewGroup mSpellAreaView;
    private TextView mOriginalQueryTextView;
    private DisplayableActivity mActivity;
    private Context mContext;
    private ViewGroup mRootView;
	private static Logger sLog = Logger.getLogger(SearchAppsFragment.class);
	private QuixeySearchAdapter mQuixeyAdapter;
	private Button	mLoadMoreButton;
	/**
	 * Set only when the host activity implements ISearchData.
	 */
	private ISearchData mSearchData;
	private TextView mHeaderView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sLog.debug("onActivityCreated");
		mPageNumber = getArguments().getInt("pagenumber");
		if (getActivity() instanceof DisplayableActivity) {
			mActivity = (DisplayableActivity) getActivity();
		} else {
			throw new RuntimeException("Activity does not have valid parent");
		}
		
		mContext = getActivity().getApplicationContext();
		if(getActivity() instanceof ISearchData) {
			mSearchData = (ISearchData) getActivity();
		}
		// A saved page number takes precedence over the argument read above.
		if (savedInstanceState != null) {
			mPageNumber = savedInstanceState.getInt("pagenumber");
		}
		// mRootView was inflated in onCreateView, which runs before this callback.
		initView(mRootView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sLog.debug("onCreateView");
		// Inflate the layout resource.
		this.mRootView = (ViewGroup) inflater.inflate(R.layout.search_apps_fragment, container, false);
		return mRootView;
	}

	@Override
	public void onResume() {
		sLog.debug("onResume");
		super.onResume();
		initQuery();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		sLog.debug("onSaveInstanceState");
		outState.putInt("pagenumber", mPageNumber);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(ViewGroup rootView) {	   
		
		// Must exist before initAdapter, which hands it to the adapter; it starts hidden.
		mLoadMoreButton = new Button(getActivity());
		mLoadMoreButton.setText(getActivity().getResources().getString(R.string.load_more));
		mLoadMoreButton.setBackgroundColor(0xbcbbbb);
	    mLoadMoreButton.setVisibility(View.GONE);
	    mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            mQuixeyAdapter.loadMoreResults();
	            mQuixeyAdapter.notifyDataSetChanged();
	        }

	    });
		
		mListView = (ListView) rootView.findViewById(R.id.lvSearchResult);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLoadMoreButton);
		initAdapter();
		mListView.setAdapter(mQuixeyAdapter);
		mListView.setOnItemClickListener(this);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle scroll state. Example: with 2 sponsored results, stopping with
				// position 2 first visible nudges the list by 1 px and scrolls to position 3.
				if (scrollState == 0) {
					int pos = mListView.getFirstVisiblePosition();
					int count = 0;
					if ((mQuixeyAdapter != null) && (mQuixeyAdapter.getSponsoredResultCount() > 0)) {
						count = mQuixeyAdapter.getSponsoredResultCount();
					}
					// Skip past the boundary between sponsored and regular results
					if ((count > 0) && (pos == count)) {
						mListView.smoothScrollBy(1, 1);
						mListView.smoothScrollToPosition(pos + 1);						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example with 2 sponsored results: first visible 0 to 2 shows the sponsored
				// header, 3 or more shows the result header; with none the text is left unchanged.
				if (visibleItemCount > 0) {
					if (mQuixeyAdapter != null) {
						if (mQuixeyAdapter.getSponsoredResultCount() > 0) {
							if ((firstVisibleItem == 0) ||
								(firstVisibleItem <= mQuixeyAdapter.getSponsoredResultCount())) {
								mHeaderView.setText(R.string.quixey_header_sponsored);
							} else {
								mHeaderView.setText(R.string.quixey_header_result);
							}
						}
					}
				}
			}
		});
		mSpellAreaView = (ViewGroup) rootView.findViewById(R.id.rlSpellArea);
    	mProcessingView = rootView.findViewById(R.id.rlProcessing);
    	mNoResultTextView = (TextView) rootView.findViewById(R.id.tvNoResult);
    	mSpellCorrectionTextView = (TextView) rootView.findViewById(R.id.tvSpellCorrection);
    	mOriginalQueryTextView = (TextView) rootView.findViewById(R.id.tvOriginalQuery);
    	mHeaderView = (TextView) rootView.findViewById(R.id.header);
	}	
	
	/**
	 * Example: cached "maps", new "map" clears every cached list. Same "maps" with fix spelling
	 * "0" also clears them. Same keyword with any other value reuses them. With no cached keyword
	 * nothing is cleared.
	 */
	private void initQuery() {
		DisplayableActivity.StateHolder stateHolder = mActivity.getStateHolder();
		
		String keyword = 	mSearchData.getKeyword();
		String oldKeyword = 	(String) stateHolder.get(STATE_HOLDER_SEARCH_KEYWORD_KEY);
		
		if(oldKeyword != null && !oldKeyword.equals(keyword)) {
			// in case we are doing a new search -- wipe out the "all the apps" and "free/paid" apps search results
			resetSearchState();
		} else 
		if (mSearchData.getFixSpelling().equals("0") && oldKeyword !=null && oldKeyword.equals(keyword)) {
			// in case this is a non fixed-spelling query
			// wipe out the "all the apps" and "free/paid" apps search results
			resetSearchState();
		}
		if (getAppType(mPageNumber).equals(QuixeyTask.AppType.APP_FREE)) {
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder.get(STATE_HOLDER_FREE_APPS_RESULT_KEY);
		} else if (getAppType(mPageNumber).equals(QuixeyTask.AppType.APP_PAID)) {
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder.get(STATE_HOLDER_PAID_APPS_RESULT_KEY);
		} else {
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder.get(STATE_HOLDER_ALL_APPS_RESULT_KEY);
		}

		// An empty cached list is still a result: it shows the no-result text rather than querying
		// again.
		if (mQuixeyResultList == null) {
			queryQuixey();
		} else {
			showResult();
		}
	}

	/**
	 * Does nothing when the keyword is null. Any Throwable from starting the task is logged and
	 * swallowed, leaving the views as they were.
	 */
	private void queryQuixey() {
		DisplayableActivity.StateHolder stateHolder = mActivity.getStateHolder();
		String keyword = 	mSearchData.getKeyword();
		String oldKeyword = 	(String) stateHolder.get(STATE_HOLDER_SEARCH_KEYWORD_KEY);
		
		sLog.debug("queryQuixey() : oldKeyword:" +oldKeyword+" keyword:"+ keyword+" appType:");
		
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	
		if (mNetworkInfo != null) {
			if (keyword != null) {
				try {
					QuixeyTask quixeyTask = new QuixeyTask(getActivity());
					quixeyTask.setListener(this);
					quixeyTask.start(keyword, UtilForUniqueCustIden.getCustIden(mContext), mSearchData.getFixSpelling(),
							getAppType(mPageNumber),mSearchData.isGameSearch());
					// Stored only after start returns normally; initQuery and showSpellCorrection
					// read this value later.
					stateHolder.put(STATE_HOLDER_SEARCH_KEYWORD_KEY, keyword);
					sLog.debug("fixSpelling:" + mSearchData.getFixSpelling());
				} catch (Throwable t) {
					sLog.error("error in QuixeyTask", t);
				}
			}
		} else {
			// Only page 0 shows the no-connection dialog; other pages stay silent.
			if (getPageNumber() == 0) {
				Messaging.showDialog(getActivity(), mContext.getString(R.string.alert_connection_title), 
						mContext.getString(R.string.alert_connection_message), 
						false, 
						R.string.alert_connection_positive_button, -1, R.string.alert_connection_neg_button, 
						new Messaging.MessagingInterface() {

					@Override
					public void onPositiveClick(DialogInterface dialog) {
						//Finish the activity if there are no connections
						getActivity().finish();
					}

					@Override
					public void onNeutralClick(DialogInterface dialog) {
					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.cancel();
					}
				});
			}
		}
	}
	
	/**
	 * Hides everything, then shows one state: no-result text for an empty list, the list for a
	 * non-empty one, the processing view when the list is null during a search. A null list in any
	 * other state leaves all hidden.
	 */
	private void showResult() {
		hideAllViews();
		if (mQuixeyResultList != null) {
			if (mQuixeyResultList.size() == 0) {
				mNoResultTextView.setVisibility(View.VISIBLE);
			} else {
				// Only the first result's correction is checked; the literal text "null" counts as
				// no correction.
				if (!mQuixeyResultList.getFirst().spellCorrection.equals("null")) {
					showSpellCorrection(mQuixeyResultList.getFirst().spellCorrection);
				}
				refreshListView(mQuixeyResultList);
			}
		} else if (mSearchState == SearchState.STATE_SEARCH) {
			mProcessingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideAllViews() {
		mHeaderView.setVisibility(View.GONE);
		mProcessingView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mNoResultTextView.setVisibility(View.GONE);
		mSpellAreaView.setVisibility(View.GONE);
	}

	private void refreshListView(LinkedList<QuixeyResultData> resultList) {
		mListView.setVisibility(View.VISIBLE);
		mQuixeyAdapter.refreshContent(resultList);
		// The header shows only when the adapter reports sponsored results.
		if (mQuixeyAdapter.getSponsoredResultCount() > 0) {
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			mHeaderView.setVisibility(View.GONE);
		}
		mQuixeyAdapter.notifyDataSetChanged();
		mListView.requestFocus();
	}	
	
	private void showSpellCorrection(String spellCorrection) {
		// Uses the last keyword a query was started for, not the host's current keyword.
		String queryString = (String) mActivity.getStateHolder().get(STATE_HOLDER_SEARCH_KEYWORD_KEY);
		mSpellAreaView.setVisibility(View.VISIBLE);
		mSpellCorrectionTextView.setText(spellCorrection);
		mOriginalQueryTextView.setText(queryString);
		Pattern querypattern = Pattern.compile("\\b[A-Za-z0-9]+\\b");
		// Each alphanumeric word becomes its own link. For example, query "red car" links the
		// prefix followed by "red" and the prefix followed by "car".
		Linkify.addLinks(mOriginalQueryTextView, querypattern, "quxieysearchfix://com.evdaro.discovery/");
		// Pushes the corrected text back into the host activity's search query.
		mActivity.setSearchQuery(spellCorrection);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// Row data is read from the tag on the row's feature_title view, so the adapter must set
		// it there.
		View txView = view.findViewById(R.id.feature_title);
		QuixeyResultData qData = (QuixeyResultData) txView.getTag();
		if (qData.isSponsored && Util.isNonEmptyString(qData.ad_dest_url)) {
			Uri uri = Uri.parse(qData.ad_dest_url);
			// Substring match, so a host such as "ads.quixey.com" qualifies. Sponsored items with
			// other hosts fall through to the package handling below.
			if (uri.getHost().contains("quixey.com")) {
					Intent adIntent = new Intent(Intent.ACTION_VIEW);
					adIntent.setData(Uri.parse(qData.ad_dest_url));
					adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(adIntent);
	
		    // Ad clicks log the URL as the item and return before the event task runs.
		    ReportingDB.insert(mContext, getReportItemClicked(qData.ad_dest_url));
			return;
			}
		}
		
		String packageName= qData.editions_package_name;
		String activityName = DiscUtil.getActivityName(packageName, getActivity());
		
		sLog.debug("onItemClick() activityName:" +activityName);
		// A null activity name opens the market details page for the package instead.
		if (activityName != null) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, activityName));
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
			
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName));
			startActivity(intent);
		}
		// Sent for both the launch and the market case, but not for ad clicks.
		QuixeyEventTask mQuixeyEventTask = new QuixeyEventTask(getActivity());
		mQuixeyEventTask.start(qData);
		
	    ReportingDB.insert(mContext, getReportItemClicked(packageName));
	}
	
	/**
	 * The adapter starts with an empty list; content arrives later through refreshContent.
	 */
	private QuixeySearchAdapter initAdapter() {
		mQuixeyAdapter = new QuixeySearchAdapter(mContext,
				new LinkedList<QuixeyResultData>(), mLoadMoreButton);
		return mQuixeyAdapter;
	}
	
    protected ReportItem getSearchReportItem(String searchQuery) {
    	// Source name depends on whether the host reports a game search; the search query is
    	// stored as the item.
    	String sourceName = mSearchData.isGameSearch()? "games_quixey_search" : "disc_quixey_search_2";
    	
        return
            new ReportItem(2,
            				"search",
                            System.currentTimeMillis(),
                            sourceName,
                            searchQuery, 
                            null);
    }

    /**
     * Also used for ad clicks, where the argument is the ad URL rather than a package name.
     */
    protected ReportItem getReportItemClicked(String packagename) {
    	String sourceName = mSearchData.isGameSearch()? "games_quixey_item" : "disc_quixey_item";
    	
        return
            new ReportItem(2,
            				"click",
                            System.currentTimeMillis(),
                            sourceName,
                            packagename,
                            null);
    }
	/**
	 * Keeps the cached keyword. Because the StateHolder is shared, this also clears other pages'
	 * lists, so each re-queries on its next initQuery.
	 */
	public void resetSearchState() {
		DisplayableActivity.StateHolder stateHolder = mActivity.getStateHolder();
		stateHolder.remove(STATE_HOLDER_FREE_APPS_RESULT_KEY);
		stateHolder.remove(STATE_HOLDER_PAID_APPS_RESULT_KEY);
		stateHolder.remove(STATE_HOLDER_ALL_APPS_RESULT_KEY);
	}
	
	/**
	 * Example: 0 gives APP_FREE, 2 gives APP_PAID, 1 or any other value gives APP_ALL.
	 */
	private QuixeyTask.AppType getAppType(int position) {
		return ( 
	    		(position == 0) ? 
	    				QuixeyTask.AppType.APP_FREE : 
	    				(position == 2 ) ? QuixeyTask.AppType.APP_PAID : QuixeyTask.AppType.APP_ALL  );
	}
	
	public int getPageNumber() {
		return mPageNumber;
	}
	
	@Override
	public void reportStatus(int reportCode) {
	}

	@Override
	public void reportQuixeyList(QuixeyTask.AppType appType, LinkedList<QuixeyResultData> resultData) {
		if (mListView!=null) {
			if (resultData != null) {
				if (resultData.size() == 0) {
					sLog.debug("reportQuixeyList Result Size is 0");
					mSearchState = SearchState.STATE_NORESULT;
				} else {
					sLog.debug("reportQuixeyList Result is Success");
					mSearchState = SearchState.STATE_SUCCESS;
				}
				
				DisplayableActivity.StateHolder stateHolder = mActivity.getStateHolder();
				if (appType.equals(QuixeyTask.AppType.APP_FREE)) {
					stateHolder.put(STATE_HOLDER_FREE_APPS_RESULT_KEY, resultData);	
				} else if( appType.equals(QuixeyTask.AppType.APP_PAID)) {
					stateHolder.put(STATE_HOLDER_PAID_APPS_RESULT_KEY, resultData);
				} else { // all apps
					stateHolder.put(STATE_HOLDER_ALL_APPS_RESULT_KEY, resultData);
				}
				mQuixeyResultList = resultData;
				showResult();
				mListView.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void reportError(String reportMessage) {
	}

	@Override
	public void preSearch(QuixeyTask.AppType appType) {
		hideAllViews();
		mProcessingView.setVisibility(View.VISIBLE);
		mSearchState = SearchState.STATE_SEARCH;
	}	
}
