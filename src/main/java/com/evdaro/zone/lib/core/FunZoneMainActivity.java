/*
 * Runs the fun-zone tiled home page with a visible custom search bar and a restyled list.
 * initSearchBar sets up tap-to-expand search: the title label and icon give way to the SearchView,
 * and closing it brings them back. configureSearchViewInternals finds the platform SearchView's
 * internal plate and text field by resource name to restyle them. When the page is destroyed while
 * offline, it advances the shared FunZoneCachedPage slot, so the next offline visit shows the next
 * cached items.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.evdaro.zone.lib.core.slidingmenu.SlidingMenu;
import com.evdaro.zone.lib.core.style.CustomTextView;
import com.evdaro.zone.lib.core.util.NetworkUtil;

import org.apache.log4j.Logger;

public class FunZoneMainActivity extends TiledPageActivity {

    private final Logger log = Logger.getLogger(FunZoneMainActivity.class);

    public static final String PAGE_TYPE = "fun_tiled";

    SearchView mSearchView;
    CustomTextView mTextView;
    ImageView mImgSearchIcon;
    AutoCompleteTextView mSearchViewTextField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout ll = (LinearLayout) findViewById(R.id.searchview_container);
        ll.setVisibility(View.VISIBLE);
        mListView.setScrollContainer(false);
        mListView.setDivider(null);
        mListView.setBackgroundResource(R.drawable.fun_and_games_back);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);

        initSearchBar();

        SlidingMenu sm = mHelper.getSlidingMenu();
        sm.setMode(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slot moves only when neither Wi-Fi nor any network is connected; online visits leave
        // the cached rotation where it is.
        if (!(NetworkUtil.isWifiConnected() || NetworkUtil.isNetworkConnected())) {
            // getInstance can return null when the cached page could not be built, so the check
            // guards the second call, which returns the same instance.
            if (FunZoneCachedPage.getInstance(this) != null)
                FunZoneCachedPage.getInstance(this).increaseCount();
        }
    }

    private void initSearchBar() {
        mTextView = (CustomTextView) findViewById(R.id.search_titletextview);

        mSearchView = (SearchView) findViewById(R.id.searchview);
        // Must run before the layout listener below is added, because that listener uses
        // mSearchViewTextField, which this call assigns.
        configureSearchViewInternals();

        mImgSearchIcon = (ImageView) findViewById(R.id.search_image);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.seachview_field);
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextView.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                // setIconified(false) expands the view so the field is ready for typing.
                mSearchView.setIconified(false);
                mImgSearchIcon.setVisibility(View.GONE);
            }
        });

        mSearchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reapplied on every layout pass so the suggestion drop-down keeps the full width
                // after the view resizes.
                mSearchViewTextField.setDropDownWidth(SearchView.LayoutParams.MATCH_PARENT);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                mTextView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                mImgSearchIcon.setVisibility(View.VISIBLE);
                // Returning false keeps the SearchView's default close handling in addition to
                // restoring the label and icon.
                return false;
            }
        });

        mZoneSearchView.initializeSearchManager(mSearchView, true);
        mZoneSearchView.setQueryHint(R.string.funzone_search_text);
        mZoneSearchView.setQueryTextColor(Color.WHITE);
    }

    private void configureSearchViewInternals() {

        // Setup Background
        int searchPlateId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // The plate and text field are platform-internal views, reachable only through ids looked
        // up by name.
        View searchPlate = mSearchView.findViewById(searchPlateId);
        searchPlate.setBackgroundResource(R.drawable.transparent);

        // Setup Text Field
        int editTextId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        mSearchViewTextField = (AutoCompleteTextView) mSearchView.findViewById(editTextId);

        ViewGroup.LayoutParams lp = mSearchViewTextField.getLayoutParams(); // Setting
                                                                            // textfield
                                                                            // height
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mSearchViewTextField.setLayoutParams(lp);

        // Anchoring to search_alignmentView positions the suggestion list relative to that view
        // rather than to the text field.
        mSearchViewTextField.setDropDownAnchor(R.id.search_alignmentView);
    }

    @Override
    public void onFeedUpdate(boolean userRequestedRefresh, int pagesUpdated) {
        // Refreshes the notification alert before the base class handles the feed update.
        mZoneActionBar.updateNotificationsAlert();

        super.onFeedUpdate(userRequestedRefresh, pagesUpdated);
    }

}
