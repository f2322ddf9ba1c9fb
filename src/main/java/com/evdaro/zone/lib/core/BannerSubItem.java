package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * This class implements the form of a PageItem that is subordinate to 
 * a BannerItem.  To handle grouping, these items are added to the 
 * static bannerMap, keyed by the first template element, from which
 * the BannerItems retrieve them.
 */
public class BannerSubItem extends PageItem  {
	private static Logger log = Logger.getLogger(BannerSubItem.class);
	public static final String ITEM_TYPE = "ent_banner_sub";
	public static final String TEMPLATE_SEPARATOR = "!";
	/**
	 * Shared by all instances and keyed by the first template element; lives as long as the class
	 * is loaded.
	 */
	private static Hashtable<String, Vector<BannerSubItem>> bannerMap = new Hashtable<String, Vector<BannerSubItem>>();
	
	public BannerSubItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {		
		super.onCreate(displayableActivity, savedInstanceState);
		log.debug("onCreate()" + getItem().toString());	
		addBannerSubItem(this);
	}
	

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new BannerSubItem(page, item));
		}
	}

	/**
	 * Matches whole template elements exactly, not substrings.
	 */
	public Boolean doesTagExistInTemplates(String tag) {
		Boolean b;
		for (String template : this.getTemplates()) {
			if (template.equals(tag)) {
				b = true;
				return b;
			}
		}
		b = false;
		return b;
	}
	/*
	 * Receive the name (or some other unique identifying attribute) of the first
	 * template element to use as the Vector key
	 */
	private String itemKey() {
		return getTemplates()[0];
	}

	/*
	 * Returns true if this BannerSubItem is the first in an ordered list
	 * of BannerSubItems
	 */
	public boolean isFirst() {
		// Substring match, so "!firstrow" also counts as first.
		return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "first")>= 0;
	}
	
	/*
	 * Returns true if this BannerSubItem should be
	 * left-aligned
	 */
	public boolean isLeft() {
		return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "left")>= 0;
	}
	
	/*
	 * Returns true if this BannerSubItem should be
	 * right-aligned
	 */
	public boolean isRight() {
		return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "right")>= 0;
	}
	
	/*
	 * Returns true if this BannerSubItem is a spacer that
	 * should be placed between other PageItems in list form
	 */
	public boolean isSpacer() {
		return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "spacer")>= 0;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}	
	
	private String[] getTemplates() {
		Item item = getItem();
		return item.getTemplate().split(TEMPLATE_SEPARATOR);
	}

	/**
	 * Returns the first template element starting with the prefix, or null if none does.
	 */
	public String getTemplateValue(String startsWith) {
		String result = null;
		Item item = getItem();
		String[] values = item.getTemplate().split(TEMPLATE_SEPARATOR);
		for (String value : values) {
			if (value.startsWith(startsWith)) {
				result = value;
				break;
			}
		}
		
		return result;
	}

	/*
	 * Add this BannerSubItem to the banner mapping for easy retrieval by the BannerItem
	 */
	public static void addBannerSubItem(BannerSubItem item) {
        String key = item.itemKey();
        // The context is cleared before the item is kept in the static map.
        item.setContext(null);
        // Items with an empty first template element are never registered.
        if (key == null || key.length() == 0) return;
        Vector<BannerSubItem> biv = bannerMap.get(key);
        if (biv == null) {
        	biv = new Vector<BannerSubItem>();
        	biv.add(item);
        	bannerMap.put(key, biv);
        } else {
        	// A "first" item starts the group again, so reloading a page does not duplicate
        	// earlier entries.
        	if (item.isFirst()) {
        		biv.clear();
        	}
        	biv.add(item);
        }		
	}

	/*
	 * Size of the Vector of already added BannerSubItems for a given BannerItem
	 */
	public static int vectorSize(String key) {
        Vector<BannerSubItem> biv = getVector(key);
        return biv == null ? 0 : biv.size();
	}

	/*
	 * Clears the BannerSubItems associated with a given key 
	 */
	public static void clearVector(String key) {
        // Removes the mapping and empties the list, so any reference already taken from getVector
        // is emptied as well.
        Vector<BannerSubItem> biv = bannerMap.remove(key);
        if (biv != null) {
        	biv.clear();
        }
	}

	/*
	 * Returns the Vector of currently added BannerSubItems for a given BannerItem
	 */
	public static Vector<BannerSubItem> getVector(String key) {
		return bannerMap.get(key);
	}
}
