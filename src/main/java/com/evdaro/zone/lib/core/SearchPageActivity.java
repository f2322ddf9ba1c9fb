/*
 * An abstract page that reads a search keyword from its latest intent on each resume and passes it
 * to the subclass through onSearchResult. onCreate stores the launching intent, and onNewIntent
 * replaces it so the next onResume reads the newer request. Keywords shorter than three characters
 * raise an alert dialog. A keyword equal to the last accepted one, ignoring case, is skipped, so
 * resuming does not repeat the search. The list-display hooks are empty because results are
 * handled by the subclass.
 */
package com.evdaro.zone.lib.core;

import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.evdaro.zone.lib.core.search.ZoneSearchRecentSuggestions;
import com.evdaro.zone.lib.util.SimpleZoneDialogListener;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import org.apache.log4j.Logger;

/**
 * Search page activity that shows the search results for a specific keyword
 */
public abstract class SearchPageActivity extends PageActivity {
	private static Logger sLog = Logger.getLogger(SearchPageActivity.class);

	protected Intent mNewIntent;
	/**
	 * Holds the last accepted keyword. It starts empty rather than null so that equalsIgnoreCase
	 * can always be called on it.
	 */
	protected String mKeyword = "";
	/**
	 * insertHistorySearch saves queries only once this has been set.
	 */
	protected ZoneSearchRecentSuggestions mRecentSuggestions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewIntent = getIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
		getSearchKeyword();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored before the resume that follows, so getSearchKeyword reads this intent rather than
		// the original launch intent.
		mNewIntent = intent;
		super.onNewIntent(intent);
	}
	
	/**
	 * Subclasses should override this to handle the search results.
	 * @param searchKeyword The search keyword entered by the user.
	 */
	protected abstract void onSearchResult(String searchKeyword);
		
	private void getSearchKeyword () {
		String keyword = null;
		
		// From search dialog
		if (Intent.ACTION_SEARCH.equals(mNewIntent.getAction())) {
			keyword = mNewIntent.getStringExtra(SearchManager.QUERY);
		} else if (Intent.ACTION_VIEW.equals(mNewIntent.getAction())) {
			Uri uri = mNewIntent.getData();
			// For a data URI whose path ends in /search/coffee, the keyword is coffee.
			keyword = uri.getLastPathSegment();
		}
		// If mKeyword is Jazz, an incoming jazz is skipped. An incoming ab shows the alert and
		// leaves mKeyword unchanged, so the same short query alerts again on the next resume.
		if (keyword != null && !mKeyword.equalsIgnoreCase(keyword)) {
			if (keyword.length() < 3) { // always search the keyword with more than two characters
				showLessCharacterAlert();
			} else {
				mKeyword = keyword;
				mZoneSearchView.setQuery(keyword, false);
				onSearchResult(keyword);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bRet = super.onCreateOptionsMenu(menu);
		initSearchView(menu);
		return bRet;
	}

	protected void initSearchView(Menu menu) {
		mZoneSearchView.initializeSearchManager(menu, false);
		// Clears the field, then restores the last accepted keyword, which is empty until a search
		// succeeds.
		mZoneSearchView.setQuery("", false);
		mZoneSearchView.setQuery(mKeyword, false);
	}

	private void showLessCharacterAlert() {
		final int idLessCharacterErrorTitle = -1; // no title for error message
		final int idLessCharacterErrorMessage = R.string.min_char_error;
		final int idLeftButtonTitle = R.string.button_ok;
		// The same -1 is passed for the right and bottom buttons, so only the OK button gets a
		// title.
		final int idRightButtonTitle = -1;
		final int idBottomButtonTitle = -1;
		
		DialogFragment dialogFragment = ZoneDialogFragment.newInstance(idLessCharacterErrorTitle,
				idLessCharacterErrorMessage, idLeftButtonTitle, idRightButtonTitle, idBottomButtonTitle,
				new SimpleZoneDialogListener() {} );
		dialogFragment.show(getFragmentManager(), "searchpage_zone");		
	}
	
	/**
	 * Null or otherwise invalid queries are only logged and never saved to history.
	 */
	protected void insertHistorySearch (String queryValue) {
		if (!Utils.isStringValid(queryValue)) {
			sLog.warn("Enter a Valid String to History");
		} else if (mRecentSuggestions != null) {
			mRecentSuggestions.saveRecentQuery(queryValue, null);
		} else {
			sLog.warn("ZoneSearchRecentSuggestions is not initialized");
		}			
	}
	
	@Override
	public void addToView(DisplayableItem item) {
		//Not Used
	}
	
	@Override
	public void updateItemView(DisplayableItem item) {
		//Not Used
	}
	
	@Override
	protected void refreshView() {
		//Not Used
	}
	
	@Override
	protected void clearView() {
		//Not Used
	}
}
