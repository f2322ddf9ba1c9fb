/*
 * Base for page items of the feature type. Its Factory takes the class for the item's template
 * from a map and builds it reflectively. Each instance checks its template in onCreate for a
 * disabled marker before adding itself to the activity's view. Subclasses supply getView and
 * usually their own layout id. The base also answers, once and cached, whether the package named
 * by the item's URI is installed, and handles clicks by running the item's action and sending a
 * click report.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.ZoneUtils;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class FeatureItem extends PageItem implements View.OnClickListener {

	private static Logger sLog = Logger.getLogger(FeatureItem.class);

	public static final String ITEM_TYPE = "feature";
	private static final String BUNDLE_TEMPLATE = "bundles/";
	private static final String DISABLED_TEMPLATE = "disabled";

	public static final int MINIMUM_USAGE = 5;

	private static int LAYOUT_ID = Integer.MIN_VALUE;
	protected static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	protected static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private DisplayableActivity mContext = null;
	private Boolean mIsInstalled = null;
	private boolean mIsDisabled = false;
	private final View mItemView = null;

	public FeatureItem(Page page, Item item) {
		super(page, item);
	}

	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(Page page, Item item, PageItemContainer view, Intent intent) {
			String template = item.getTemplate();

			// Only the text before the first colon picks the class: "listrow_01:disabled" looks up
			// "listrow_01", and a template with no colon is used whole.
			String [] templateList = template.split(":");
			if((templateList != null) && (templateList.length > 1)) {
				template = templateList[0];
			}

			sLog.info("FeatureItem Factory - template [" + template + "]");

			Class temp = CoreZoneHelper.ZONE_TEMPLATE_TO_CLASS.get(template);
			Object newPageItem = null;
			try {
				// Needs a public (Page, Item) constructor; an unmapped template leaves temp null,
				// and that or any other failure is caught and printed, leaving newPageItem null.
				Constructor constructor = temp.getConstructor(Page.class, Item.class);
				newPageItem = constructor.newInstance(page, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// instanceof is false for null, so a failed build adds nothing to the container.
			if (newPageItem instanceof PageItem) {
				view.addPageItem(page, item, (PageItem) newPageItem);
			}
		}
	}

	public static Item createItemNoImage(String id, String title, String description, String action, String uri) {
		return new Item(id, ITEM_TYPE, "no_image", title, null, description, null, action, uri, null, null, null, null);
	}

	public static Item createItemSmallImage(String id, String title, String description, Image icon, String action, String uri) {
		return new Item(id, ITEM_TYPE, "small_image", title, null, description, icon, action, uri, null, null, null, null);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle bundle) {
		super.onCreate(context, bundle);
		mContext = context;

		Item item = getItem();

		// With two or more parts, every part, the first included, is checked, and "disabled" in
		// any letter case sets the flag; a one-part template leaves the flag unchanged.
		String [] templateList = item.getTemplate().split(":");
		if((templateList != null) && (templateList.length > 1)) {

			String template = templateList[0];

			for(String t : templateList) {
				if(DISABLED_TEMPLATE.equalsIgnoreCase(t)) {
					mIsDisabled = true;
				} else if(t.startsWith(BUNDLE_TEMPLATE)) {
					// bundle templates are not handled here
				}
			}
		}

		mContext.addToView(this);	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public int getViewType() {
		return LAYOUT_ID;
	}

	public boolean isInstalled() {
		// FALSE is stored before asking PackageManager, so any exception, such as the package
		// named by the URI not being found, caches false, and the lookup runs at most once.
		if (mIsInstalled == null) {
			mIsInstalled = Boolean.FALSE;
			try {
				PackageManager pm = getContext().getPackageManager();
				Item item = getItem();
				pm.getPackageInfo(item.getUri(), 0);
				mIsInstalled = true;
			}
			catch (Exception e) {
				// do nothing
			}
		}
		return mIsInstalled;
	}

	public boolean isDisabled()	{
		return mIsDisabled;
	}

	public void setDisabled(boolean isDisabled)	{
		this.mIsDisabled = isDisabled;
	}

	protected View inflateRow() {
		return getContext().getLayoutInflater().inflate(getViewType(), null);
	}

	@Override
	public void onClick(View v) {
		// A null action throws here; "none" makes the click do nothing, with no action and no
		// report.
		if(!getItem().getAction().equals("none")) {
			Action.instance().doAction(v.getContext(), createActionParams());
			ZoneUtils.setZoneReporting(getContext(), 2, getItem().getId(), "click", getItem().getUri());
			sLog.debug("Item Click");
		}
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
