package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * Item type "social_btn_action": the action of a social header's button (template "Facebook" or
 * "Twitter"). HeaderItem reads it from the page; it shows nothing itself.
 */
public class SocialButtonActionItem extends PageItem {

	public static final String ITEM_TYPE = "social_btn_action";

	public SocialButtonActionItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view, so this item must not be handed to a list for display.
		return null;
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new SocialButtonActionItem(page, item));
		}
	}
}
