/*
 * Copies a content item's fields into a navigation drawer entry and adds a mutable subitem list
 * and folded flag, which the drawer list updates as the current page changes.
 */
package com.evdaro.zone.lib.core.slidingmenu;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

/**
 * A single item of the Navigation Drawer
 * 
 */
public class NavDrawerItem
{
	private final String mId;
	private final String mTitle;
	private final String mDesc;
	private final Params mParams;
	private final String mTemplate;
	/**
	 * Stays null until setSubitems is called, so callers test for null before iterating.
	 */
	private List<NavDrawerItem> mSubitems = null;
	/**
	 * Items start folded, so their subitems stay hidden until the folded state is changed.
	 */
	private Boolean mFolded = true; // default state
	/**
	 * Only affects display: NavAdapter indents the titles of subitems.
	 */
	private Boolean mSubitem = false;

	public NavDrawerItem(Item item, boolean subitem)
	{
		mId = item.getId();
		mTitle = item.getTitle();
		// The item's text becomes the description.
		mDesc = item.getText();
		// The uri in these Params is what the drawer compares against the current page id for
		// highlighting and folding.
		mParams = new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
		mTemplate = item.getTemplate();
		mSubitem = subitem;
	}

	public String getId()
	{
		return mId;
	}


	public String getTitle()
	{
		return mTitle;
	}


	public String getDesc()
	{
		return mDesc;
	}

	public Params getParams()
	{
		return mParams;
	}

	public List<NavDrawerItem> getSubitems()
	{
		return mSubitems;
	}


	public void setSubitems(List<NavDrawerItem> subitems)
	{
		this.mSubitems = subitems;
	}

	public Boolean isFolded()
	{
		return mFolded;
	}

	public void setFolded(Boolean folded)
	{
		this.mFolded = folded;
	}

	public Boolean isSubitem()
	{
		return mSubitem;
	}

	public String getTemplate()
	{
		return mTemplate;
	}

	@Override
	public String toString()
	{
		return "NavDrawerItem [mId=" + mId + ", mTitle=" + mTitle + ", mDesc=" + mDesc
				+ ", mParams=" + mParams + ", mTemplate=" + mTemplate
				+ ", mSubitems=" + mSubitems + ", mFolded=" + mFolded + ", mSubitem=" + mSubitem
				+ "]";
	}

}
