/*
 * A list-row item whose row is only the inflated layout. getView binds no item data and sets no
 * click listener. It builds on ListRowTemplateItem by setting that class's mLayoutId and mTagId in
 * its constructor. Its Factory adds one new instance per item to the container.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class LearnMore01TemplateItem extends ListRowTemplateItem {

	public static final String TEMPLATE_TYPE = "learnmore_01";
	public static final String ITEM_TYPE = "learn_more_01";

	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(Page page, Item item, PageItemContainer view, Intent intent) {
			view.addPageItem(page, item, new LearnMore01TemplateItem(page, item));
		}

	}

	public LearnMore01TemplateItem(Page page, Item item) {
		super(page, item);
		mLayoutId = R.layout.vizd_learn_more_01;
		mTagId = R.string.learnmore_01_template_item_view_holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The parent's context must be a PageActivity, or the cast throws.
		final PageActivity activity = (PageActivity) parent.getContext();
		if (row == null) {
			row = activity.getLayoutInflater().inflate(getViewType(), null);
		}
		return row;
	}

}
