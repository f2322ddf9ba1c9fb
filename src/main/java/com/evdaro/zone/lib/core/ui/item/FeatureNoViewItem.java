/*
 * A feature item with no visible row: getView returns null, and onCreate and onResume do no work
 * at all.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class FeatureNoViewItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "feature_no_view";

	private static int LAYOUT_ID = R.layout.vizd_listrow_01;
	private static int TAG_ID = R.string.listrow_01_template_item_view_holder;

	public FeatureNoViewItem(Page page, Item item) {
		super(page, item);
	}

	/**
	 * Skipping super means the base never stores the context, never reads the disabled flag and
	 * never calls addToView for this item.
	 */
	@Override
	public void onCreate(DisplayableActivity context, Bundle bundle) {

	}

	@Override
	public void onResume() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
