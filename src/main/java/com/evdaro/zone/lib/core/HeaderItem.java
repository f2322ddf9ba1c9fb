/*
 * Shows a page header whose title both labels it and, through markers after a "|" ("|Social",
 * "|Setting", "|About", "|Notification", "|WDSList", "|SearchResults", "|Voice Service Quality"),
 * picks its layout and behaviour. getViewType and getView choose the layout, set the title, and
 * may wire a social button to a matching action item on the same page. When Utils.isZone5All
 * holds, non-results headers host their sub-items' views in a LinearLayout filled by refreshViews.
 * getView must run first, because it assigns mTitle and mCustomPage, which refreshViews,
 * setVisibility and the getters depend on. The Factory builds instances for the page container.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.core.ui.item.FeatureNoViewItem;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.lib.util.ZoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HeaderItem extends PageItem {
	private final static Logger log = Logger.getLogger(HeaderItem.class);

	public static final String ITEM_TYPE = "header";
	private static final String TEMPLATE_LINK = "link";
	
	private static final String TITLE_DELIMITER = "|";
	
    private static TextViewStyle sTextViewStyle = new TextViewStyle("header_item");
	private LinearLayout mCustomPage = null;
	private TextView mTitle = null;
	private ImageButton mSocialButton = null;
	private boolean mDebug = false;
	private final boolean mEnabled;

	public HeaderItem(Page page, Item item) {
		super(page, item);
		// Fixed at construction: true only for items whose template is exactly "link".
		mEnabled = TEMPLATE_LINK.equals(item.getTemplate());
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		String type = getItem().getType();

		// Only items whose type is "header" are added to the activity's view, but every instance
		// is registered for lifecycle callbacks.
		if("header".equals(type)){
			context.addToView(this);
		} 
		mDebug = false;
		
		getContext().addToLifecycle(this);
	}

	public void onResume() {
		super.onResume();
		// The activity is asked to rebuild this item's view on resume, which runs getView again.
		getContext().updateItemView(this);
	}

	@Override
    public int getViewType() {
        // Social headers use group_02, results headers use the nolist variant, and others use
        // group_01; when Utils.isZone5All is false, header_item replaces all three.
        int resId = R.layout.vizd_group_01;
        if(isSocialHeader()){
        	 resId = R.layout.vizd_group_02;
        } else if(isResultsHeader()){
            resId = R.layout.vizd_group_01_nolist;
        }
        // show header item view only if not in ZoneUtils.ZONE_5_APP_SKIN for all other items on page
        if (!Utils.isZone5All(getContext(), true)) {
            resId = R.layout.header_item;
        }

		return resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
        if(result == null){
        PageActivity context = getContext();
        // A recycled view is reused as is, so it is assumed to come from the same layout that
        // getViewType returns.
        result = context.getLayoutInflater().inflate(this.getViewType(), null);
        }

		mTitle = ((TextView) result.findViewById(R.id.header_title));
		mTitle.setText(getItem().getTitle());
	
		if(isSocialHeader()){
			mSocialButton = ((ImageButton) result.findViewById(R.id.social_button));
			
			String title = getItem().getTitle();
			// The delimiter is escaped because split takes a regular expression; for example,
			// "Friends|Social|Twitter" gives ["Friends", "Social", "Twitter"], the label becomes
			// "Friends", and part 2 selects the button.
			String[] aTitleParts = TextUtils.split(title, "\\" + TITLE_DELIMITER);
			if ( title != null && title.contains(TITLE_DELIMITER)) {
				title = aTitleParts[0];
				mTitle.setText(title);
			}
			// The button is configured only when a third part exists; an unrecognised type hides
			// it, and with fewer parts it keeps its layout defaults.
			if(mSocialButton != null && aTitleParts.length > 2){
				String socialType = aTitleParts[2];
				Item socialActionItem = findActionItemOnPage(socialType);
				if (socialType.equals("Facebook")){
					mSocialButton.setImageResource(R.drawable.button03_selector);
					mSocialButton.setContentDescription(getContext().getString(R.string.btn_facebook_like_desc));
					initSocialButton(socialActionItem);
				} else if (socialType.equals("Twitter")) {
					mSocialButton.setImageResource(R.drawable.button04_selector);
					mSocialButton.setContentDescription(getContext().getString(R.string.btn_twitter_follow_desc));
					initSocialButton(socialActionItem);
				} else {
					mSocialButton.setVisibility(View.GONE);
				}
			}
		}

		// only display header item view if in ZoneUtils.ZONE_5_APP_SKIN for all
        if (Utils.isZone5All(getContext(), true)){
            if(isVoiceServiceQualityHeader()){
                String title = getItem().getTitle();
                String[] aTitleParts = TextUtils.split(title, "\\" + TITLE_DELIMITER);
                if ( title != null && title.contains(TITLE_DELIMITER)) {
                    title = aTitleParts[0];
                    mTitle.setText(title);
                }
            }
			if(isResultsHeader()){
				String title = getItem().getTitle();
				String[] aTitleParts = TextUtils.split(title, "\\" + TITLE_DELIMITER);
				if ( title != null && title.contains(TITLE_DELIMITER)) {
					title = aTitleParts[0];
					mTitle.setText(title);
				}
			} else {
		        // mCustomPage is assigned only on this path, so refreshViews, setVisibility and
		        // getCustomPage need getView to have run here first.
		        this.mCustomPage = ((LinearLayout) result.findViewById(R.id.header_layout_view));
		        refreshViews();
			}
		} else {
			// use theme for text appearance
			sTextViewStyle.apply(mTitle);
		}
		return result;
	}
	
	private Item findActionItemOnPage(String id) {
		Item actionItem = null;
		
		ArrayList<Item> items = getPage().getItems();
        for (Item item : items) {
            // grab social_btn_action handlers
            if (item.getType().equals("social_btn_action") && item.getTemplate().trim().equalsIgnoreCase(id)) {
                actionItem = item;
            }
        }
		
		return actionItem;
	}

	private void initSocialButton(final Item urlItem) {
		// With no matching action item, no click listener is attached and the button does nothing
		// when tapped.
		if (urlItem != null) {
			mSocialButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click runs the item's action through Action and then reports a click with
					// the item's id and uri.
					Params params = new Params(urlItem.getAction(), urlItem.getUri(), urlItem.getExtra(), null, null);
					Action.instance().doAction(getContext(), params);
	                // report for click action
	                ZoneUtils.setZoneReporting(getContext(), 2, 
	                		urlItem.getId(), "click", urlItem.getUri());
				}
			});
		}
	}
	
	public void refreshViews() {
        // Existing children are removed first so that repeated refreshes do not stack duplicate
        // sub-item views.
        this.mCustomPage.removeAllViews();		
		boolean isSettingHeader = isSettingsHeader();
		boolean isAboutHeader = isAboutHeader(this);
		if (isSettingHeader || isAboutHeader) {
			// Setings/Blacklist and About pages do special processing
			SettingsPageHelper.preProcessSettingsPage(this);
		}
		
		// The notifications build runs only when there is no sub-item list; otherwise sub-items
		// are laid out, filtered by the settings helper for settings headers.
		if (isNotificationsHeader()) {
			// Notifications page does special processing
			NotificationsPageHelper.build(this);
		} else {
			displayHeaderItemView(isSettingHeader);
		}
	}

    public void setVisibility(int visibility) {
        this.mCustomPage.setVisibility(visibility);
    }

	private void displayHeaderItemView(boolean isSettingHeader) {
		List<DisplayableItem> displayableItems = getSubListItems();
		if (displayableItems != null) {
			// itemsToAdd counts down as items are skipped, so the view whose running count n
			// reaches it is the last one shown and loses its divider. For example, with three
			// items and only the third skipped, the skip drops itemsToAdd to 2, which equals n, so
			// the second view's divider is hidden.
			final int x = displayableItems.size();
			int itemsToAdd = x;
			int n = 0;
			View lastAddedView = null;
			// Put each sub item's view into our page
			for (int i = 0; i < x; i++) {
				DisplayableItem item = displayableItems.get(i);
				boolean add = true;
				if (isSettingHeader) {
					add = SettingsPageHelper.processSettingsHeader(item);
				}
				// FeatureNoViewItem entries are never shown, even when the settings filter allows
				// them.
				if (add && !(item instanceof FeatureNoViewItem)) {
					n++;
					View v = item.getView(i, null, mCustomPage);
					lastAddedView = v;
					if (n == itemsToAdd) {
						removeHorizontalDivider(v);
					}
					mCustomPage.addView(v);
					item.setLastView(v);
				}
				else {
					itemsToAdd--;
					log.debug("displayHeaderItemView - add was false for item title [" + item.getUserViewableItem().getTitle() + "]");
					// The same check catches a run of trailing skips: with three items and only
					// the first added, itemsToAdd falls 3→2→1 and matches n=1 at the last skip.
					if (n == itemsToAdd && lastAddedView != null) {
						// this is the last item and we did not add it...
						removeHorizontalDivider(lastAddedView);
					}
				}
			}
		}
	}
	
	public static void removeHorizontalDivider( View v) {
		View view = v.findViewById(R.id.horizontal_divider);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	private boolean isNotificationsHeader() {
		// Header kinds are found by case-sensitive substrings of the title, so one title can match
		// several kinds.
		return getItem().getTitle() != null &&
				getItem().getTitle().contains("|Notification") && 
				getSubListItems() == null;
	}

	private boolean isSettingsHeader() {
		return getItem().getTitle() != null && getItem().getTitle().contains("|Setting");
	}

	public static boolean isAboutHeader(HeaderItem headerItem) {
		return headerItem.getItem().getTitle() != null && headerItem.getItem().getTitle().contains("|About");
	}
	
	private boolean isSocialHeader(){
		return getItem().getTitle() != null && getItem().getTitle().contains("|Social");
	}

	private boolean isWDSListHeader() {
		return isWDSListHeader(getItem().getTitle());
	}

	public static boolean isWDSListHeader(String title) {
		return title != null && title.contains("|WDSList");
	}
	
	private boolean isSearchResultsHeader() {
		return isSearchResultsHeader(getItem().getTitle());
	}

	public static boolean isSearchResultsHeader(String title) {
		return title != null && title.contains("|SearchResults");
	}
	
	private boolean isResultsHeader() {
		return isWDSListHeader() || isSearchResultsHeader();
	}
	
    private boolean isVoiceServiceQualityHeader() {
        return isVoiceServiceQualityHeader(getItem().getTitle());
    }

    public static boolean isVoiceServiceQualityHeader(String title) {
        return title != null && title.contains("|Voice Service Quality");
    }	

	public LinearLayout getCustomPage() {
		return this.mCustomPage;
	}

	public TextView getTitle() {
		return this.mTitle;
	}

	public boolean isDebug() {
		return mDebug;
	}	
	
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

    static public class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item,
                PageItemContainer container, Intent intent) {
            // The new item is recorded as the page's temporary item before it is handed to the
            // container.
            PageItem pageItem = new HeaderItem(page, item);
            page.setTempPageItem(pageItem);
            container.addPageItem(page, item, pageItem);
        }
    }
}
