/*
 * A disabled list row that shows the page_bottom_padding layout and has no user-viewable record.
 * Creating one in a ListPageActivity removes that list's divider lines, and onCreate adds the row
 * to the activity's view.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.data.UserViewable;

public class PageBottomPaddingItem extends DisplayableItem {

	private DisplayableActivity mContext = null;
	
	public PageBottomPaddingItem(DisplayableActivity context) {
		mContext = context;
		if (mContext instanceof ListPageActivity) {
			((ListPageActivity)mContext).removeDividerLines();
		}
	}
	
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		context.addToView(this);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public UserViewable getUserViewableItem() {
		return null;
	}

	@Override
	public int getViewType() {
		return R.layout.page_bottom_padding;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View result = view;

		// Reuses a recycled view when one is given, since every row of this type uses the same
		// layout.
		if (result == null)
			result = mContext.getLayoutInflater().inflate(getViewType(), parent, false);
		return result;

	}

}
