package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.text.TextUtils;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.HashMap;

/**
 * This class represents a factory capable of generating one or more styles of {@link
 * com.evdaro.zone.lib.core.PageItem PageItem} given an {@link com.evdaro.zone.lib.core.data.Item Item}.
 */
public abstract class PageItemFactory {

	/**
	 * Shared by all callers for the life of the process; one factory per type, keyed by the part
	 * of the type before any '|'.
	 */
	private static HashMap<String, PageItemFactory> mFactoryByType = new HashMap<String, PageItemFactory>();

	public static void addType(String type, PageItemFactory factory) {
		// Registering a second factory for a type is an error rather than a replacement;
		// registering a null factory leaves the type free to be registered again.
		if (mFactoryByType.get(type) != null) {
			throw new IllegalStateException("ListTypeFactory already registered for type '" + type + "'");
		}
		mFactoryByType.put(type, factory);
	}

	/**
	 * Create a {@link com.evdaro.zone.lib.core.PageItem PageItem} instance/s given an {@link com.evdaro.zone.lib.core.data.Item Item},
	 * if a factory exists for the item's type.
	 *
	 * @param page The data Page that the item belongs to.
	 * @param item The data Item to make into one or more (or possibly zero) PageItem instances.
	 * @param listener The PageItemContainer listening for generated PageItem instances.
	 * @param activityStartIntent The base intent to use when starting a new activity from the PageItem instance created from
	 * the Item instance.
	 */
	public static void create(Page page, Item item, PageItemContainer listener, Intent activityStartIntent) {
		// Only the parent type is stripped of its '|' suffix; sub-items are looked up by their
		// full type string, and sub-items are only visited when the parent's type has a factory.
		PageItemFactory factory = mFactoryByType.get(processItemType(item));
		if (factory != null) {
			factory.createPageItem(page, item, listener, activityStartIntent);
			if (item.getSubItems() != null) {
				for (Item subItem : item.getSubItems()) {
					factory = mFactoryByType.get(subItem.getType());
					if (factory != null) {
						factory.createPageItem(page, subItem, listener, activityStartIntent);
					}
				}
			}
		}
	}

	// The item type may carry extra data after a '|'; only the part before it is used as the type
	private static String processItemType(Item item) {
		String type = item.getType();
		if (type != null && type.contains("|")) {
			// The backslash escapes '|', which is a regex alternation character; "a|b" yields "a".
			type = TextUtils.split(type, "\\|")[0];
		}
		return type;
	}

	/**
	 * Abstract method for subclasses to implement to wrap an {@link com.evdaro.zone.lib.core.data.Item Item} in a {@link
	 * com.evdaro.zone.lib.core.PageItem PageItem}.
	 *
	 * @see {@link #create(Page, Item, PageItemContainer, Intent)}
	 */
	public abstract void createPageItem(Page page, Item item, PageItemContainer listener, Intent activityStartIntent);

}
