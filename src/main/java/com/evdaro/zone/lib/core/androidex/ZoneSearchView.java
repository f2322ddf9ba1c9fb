/*
 * Manages a SearchView, taken either from the menu's search item or supplied directly, and routes
 * what the user submits. A submitted query is saved to Prefs, then passed to a registered
 * SearchListener if there is one. Otherwise, in context-sensitive mode, it is sent as an
 * ACTION_SEARCH intent to the searchable activity; tapping a suggestion in that mode builds an
 * intent from the suggestion's cursor row. mSearchView is set only by addSearchView or by the
 * SearchView overload of initializeSearchManager, and methods that use it do nothing until then,
 * except getQuery, which throws. Queries can also be logged to ReportingDB and added to a
 * suggestions provider.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.evdaro.productsolutions.common.util.DatabaseUtils;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.CustomTypeface;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public class ZoneSearchView {

    private static Logger sLog = Logger.getLogger(ZoneSearchView.class);

    protected MenuItem mSearchMenu;
    protected SearchView mSearchView;
    protected String mSearchText;
    protected SearchableInfo mSearchableInfo;
    protected SearchListener mSearchListener;
    protected SearchContextDataSupplier mSearchContextDataSupplier;
    /**
     * When true, a submit with no listener and any suggestion click launch intents to the
     * searchable activity.
     */
    private boolean mIsContextSensitive;
    protected Activity mActivity;

    public ZoneSearchView(final Activity activity) {
        mActivity = activity;
    }

    /**
     * The item and the listener can be supplied in either order; the second of initializeSearch
     * and registerOnSearchListener shows the view.
     */
    public void initializeSearch(final Menu menu) {
        mSearchMenu = menu.findItem(R.id.menu_search);
        if (this.mSearchListener != null) {
            addSearchView();
        }
    }

    public void registerOnSearchListener(final SearchListener searchListener) {
        mSearchListener = searchListener;
        if (mSearchMenu != null) {
            addSearchView();
        }
    }

    /**
     * Also detaches the suggestion listener, so context-sensitive suggestion clicks stop as well.
     */
    public void unregisterOnSearchListener() {
        mSearchListener = null;
        removeSearchView();
    }

    /**
     * Shows the search item even with no listener, because addSearchView is called directly. The
     * menu must hold a menu_search item whose action view is a SearchView, since mSearchView is
     * used right after. The searchable configuration comes from the Activity's own component.
     */
    public void initializeSearchManager(final Menu menu, final boolean isContextSensitive) {
        mIsContextSensitive = isContextSensitive;
        initializeSearch(menu);
        addSearchView();
        final SearchManager searchManager = (SearchManager)mActivity.getSystemService(Context.SEARCH_SERVICE);
        mSearchableInfo = searchManager.getSearchableInfo(mActivity.getComponentName());
        mSearchView.setSearchableInfo(mSearchableInfo);
        if (mIsContextSensitive) {
            mSearchView.setOnSuggestionListener(mOnSuggestionListener);
        }
    }

    /**
     * For a SearchView that does not come from the menu; a null view is ignored and nothing
     * changes. The setup mirrors addSearchView, plus the searchable info.
     */
    public void initializeSearchManager(final SearchView searchView, final boolean isContextSensitive) {
        if (searchView != null) {
            mSearchView = searchView;
            mIsContextSensitive = isContextSensitive;

            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            CustomTypeface.applyFonts(mSearchView, mActivity);
            mSearchView.setOnQueryTextListener(mSearchViewQueryTextListener);

            final SearchManager searchManager = (SearchManager)mActivity.getSystemService(Context.SEARCH_SERVICE);
            mSearchableInfo = searchManager.getSearchableInfo(mActivity.getComponentName());
            mSearchView.setSearchableInfo(mSearchableInfo);
            if (mIsContextSensitive) {
                mSearchView.setOnSuggestionListener(mOnSuggestionListener);
            }
        }

    }

    /**
     * Builds a search report stamped with the current time and inserts it into ReportingDB.
     */
    public void searchQueryReported(final String reportDataId, final String reportDataDescription) {
        final ReportItem reportItem = getSearchReport(reportDataId, reportDataDescription);
        ReportingDB.insert(mActivity, reportItem);
    }

    private ReportItem getSearchReport(final String reportDataId, final String reportDataDescription) {
        final ReportItem reportItem = new ReportItem(2, "search", System.currentTimeMillis(),
                reportDataId, reportDataDescription, null);
        return reportItem;
    }

    /**
     * Builds the SearchView once, on the first call, with a search IME action and no fullscreen
     * extract UI; the query listener is reattached on every call because removeSearchView clears
     * it.
     */
    private void addSearchView() {
        if (mSearchMenu != null) {
            mSearchMenu.setVisible(true);

            if (mSearchView == null) {
                mSearchView = ((SearchView)mSearchMenu.getActionView());
                mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                CustomTypeface.applyFonts(mSearchView, mActivity);
            }

            mSearchView.setOnQueryTextListener(mSearchViewQueryTextListener);
        }
    }

    /**
     * Hides the item and clears both listeners but keeps the SearchView, so addSearchView can
     * reuse it later.
     */
    public void removeSearchView() {
        if (mSearchMenu != null) {
            mSearchMenu.setVisible(false);
        }
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setOnSuggestionListener(null);
        }
    }

    private final SearchView.OnQueryTextListener mSearchViewQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Keeps the latest text for getSearchText; returning false leaves suggestion handling
            // to the SearchView.
            mSearchText = newText;
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            // The query is stored as the previous search even when nothing handles it; returning
            // false when neither branch applies lets the SearchView run its default action.
            boolean mHandled = false;

            final Prefs prefs = new Prefs(mActivity);
            prefs.setPreviousSearch(query);

            if (mSearchListener != null) {
                invokeOnSearchListener(query);
                mHandled = true;
            }
            else if (mIsContextSensitive) {
                final Intent intent = createIntent(Intent.ACTION_SEARCH, null, null, query);
                launchIntent(intent);
                mHandled = true;
            }
            // Dismiss the keyboard
            closeSoftKeyboard();

            return mHandled;

        }
    };

    private void closeSoftKeyboard() {

        if (mSearchView != null) {
            final InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    private void invokeOnSearchListener(final String query) {

        if (mSearchListener != null) {
            mSearchListener.onSearch(query);
        }
    }

    private final SearchView.OnSuggestionListener mOnSuggestionListener = new SearchView.OnSuggestionListener() {

        @Override
        public boolean onSuggestionSelect(final int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(final int position) {
            // launchIntent ignores the null intent that comes back for an unreadable row, yet the
            // click is still reported as handled.
            final Intent intent = createIntentFromSuggestion(position);
            launchIntent(intent);
            return true;

        }
    };

    /**
     * For each part of the intent, a value in the cursor row wins, then the searchable
     * configuration's default; for the action, ACTION_SEARCH comes last. Any RuntimeException
     * while reading the row is logged, and the method returns null.
     */
    private Intent createIntentFromSuggestion(final int position) {

        Intent intent = null;

        try {
            final Cursor c = mSearchView.getSuggestionsAdapter().getCursor();
            // moveToPosition fails for a position outside the cursor, which leaves the intent
            // null.
            if (c != null && c.moveToPosition(position)) {
                String action = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
                action = DatabaseUtils.getColumnString(c, action);
                if (action == null) {
                    action = mSearchableInfo.getSuggestIntentAction();
                }
                if (action == null) {
                    action = Intent.ACTION_SEARCH;
                }

                String data = SearchManager.SUGGEST_COLUMN_INTENT_DATA;
                data = DatabaseUtils.getColumnString(c, data);
                if (data == null) {
                    data = mSearchableInfo.getSuggestIntentData();
                }
                if (data != null) {
                    // A row id is appended only when there is base data; for example, data items
                    // with id "a b" gives items/a%20b.
                    String id = SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID;
                    id = DatabaseUtils.getColumnString(c, id);
                    if (id != null) {
                        data = data + "/" + Uri.encode(id);
                    }
                }
                final Uri dataUri = data == null ? null : Uri.parse(data);

                final String queryColumn = SearchManager.SUGGEST_COLUMN_QUERY;
                // Overwrites mSearchText with the row's query column, which may be null, in which
                // case the intent carries no query extra.
                mSearchText = DatabaseUtils.getColumnString(c, queryColumn);

                String extraDataQuery = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA;
                extraDataQuery = DatabaseUtils.getColumnString(c, extraDataQuery);

                intent = createIntent(action, dataUri, extraDataQuery, mSearchText);
            }
        }
        catch (final RuntimeException e) {
            sLog.warn("Search Suggestions cursor at row " + position + " returned exception" + e.toString());
        }
        return intent;

    }

    /**
     * SINGLE_TOP lets a search activity that is already on top receive the intent through
     * onNewIntent instead of a new instance. The component is set explicitly to the searchable's
     * search activity, and context data from the supplier, if any, goes under the context_data
     * extra.
     */
    private Intent createIntent(final String action, final Uri data, final String extraData, final String query) {
        // Now build the Intent
        final Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            intent.setData(data);
        }
        if (query != null) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        if (mSearchContextDataSupplier != null) {
            final Bundle contextData = mSearchContextDataSupplier.getContextData();
            intent.putExtra("context_data", contextData);
        }
        intent.setComponent(mSearchableInfo.getSearchActivity());

        return intent;
    }

    /**
     * A start failure, such as no matching activity, is logged rather than thrown.
     */
    private void launchIntent(final Intent intent) {
        if (intent != null) {
            try {
                mActivity.startActivity(intent);
            }
            catch (final RuntimeException ex) {
                sLog.error("Failed launch activity: " + intent, ex);
            }
        }
    }

    /**
     * Inserts the query as the first suggestion text column into the provider at the given uri.
     */
    public void addSearchHistory(final Uri uri, final String query) {

        final ContentValues values = new ContentValues();

        values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, query);
        mActivity.getContentResolver().insert(uri, values);

    }

    public final String getSearchText() {
        return mSearchText;
    }

    public interface SearchListener {
        public void onSearch(String query);
    }

    public interface SearchContextDataSupplier {
        public Bundle getContextData();

    }

    public final void setQueryHint(final int hint) {
        if (mSearchView != null) {
            mSearchView.setQueryHint(mActivity.getResources().getString(hint));
        }

    }

    public void setSearchContextDataSupplier(final SearchContextDataSupplier contextDataSupplier) {

        mSearchContextDataSupplier = contextDataSupplier;

    }

    /**
     * Also clears the query text without submitting; nothing happens unless both the item and the
     * view exist.
     */
    public void collapseActionView() {
        if (mSearchMenu != null && mSearchView != null) {
            mSearchMenu.collapseActionView();
            mSearchView.setQuery("", false);
        }
    }

    /**
     * With focusSearch false, focus is cleared after expanding, so the query field is not left
     * focused.
     */
    public void expandActionView(final boolean focusSearch) {
        if (mSearchMenu != null) {
            mSearchMenu.expandActionView();
        }
        if (mSearchView != null && !focusSearch) {
            mSearchView.clearFocus();
        }
    }

    /**
     * Text that Utils.isStringValid rejects is ignored, and mSearchText stays as it was.
     */
    public final void setQuery(final String searchText, boolean submit) {
        if (mSearchView != null && Utils.isStringValid(searchText)) {
            this.mSearchText = searchText;
            mSearchView.setQuery(searchText, submit);
        }
    }

    /**
     * Needs mSearchView to exist; unlike the other accessors, it has no null check.
     */
    public final String getQuery() {
        return mSearchView.getQuery().toString();
    }

    protected SearchView getSearchView() {
        return mSearchView;
    }

    public boolean onSearchRequested() {
        expandActionView(true);
        return false;
    }

    /**
     * Tries to build the view lazily, but still returns null if initializeSearch has not supplied
     * a menu item.
     */
    public SearchView getWrappedSearchView() {
        if (mSearchView == null)
            addSearchView();

        return getSearchView();
    }

    /**
     * Looks up the SearchView's inner query EditText by its platform resource name at runtime and
     * sets its text color.
     */
    public void setQueryTextColor(int color) {
        if (mSearchView != null) {
            int searchSrcTextId = mSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            EditText searchEditText = (EditText)mSearchView.findViewById(searchSrcTextId);
            searchEditText.setTextColor(color);
        }
    }

}
