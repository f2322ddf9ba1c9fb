/*
 * Base class for list-row templates that share one lifecycle: they register with the activity on
 * create and ask it to refresh the row on resume. Subclasses supply their layout and tag ids by
 * assigning mLayoutId and mTagId in their constructors. The getters log a warning when either is
 * still -1, but return the value unchanged.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.view.View;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public abstract class ListRowTemplateItem extends FeatureItem {
	private static Logger sLog = Logger.getLogger(ListRowTemplateItem.class);
		
	/**
	 * -1 means unset; subclasses assign it after super() returns.
	 */
	protected int mLayoutId = -1;
	protected int mTagId = -1;
	
	public ListRowTemplateItem(Page page, Item item) {
        super(page, item);
    }
	
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		context.addToLifecycle(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getContext().updateItemView(this);
	}
	
	@Override
	public int getViewType() {
		if (mLayoutId == -1) {
			sLog.warn("LAYOUT_ID IS NULL: Did you set the layout id on the subclass??");
		}
		
		return mLayoutId;
	}

	public int getTagId() {
		if (mTagId == -1) {
			sLog.warn("TAG_ID IS NULL: Did you set the tag id on the subclass??");
		}
		return mTagId;
	}
	
	@Override
	protected View inflateRow() {
		
		return getContext().getLayoutInflater().inflate(getViewType(), null);
	}
}
