package com.evdaro.zone.lib.core;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * This interface defines a container that is intended to hold and render {@link com.evdaro.zone.lib.core.PageItem
 * PageItem} instances.
 */
public interface PageItemContainer {

	/**
	 * Add a {@link com.evdaro.zone.lib.core.PageItem PageItem} instance to an internal collection of PageItem instances. May render it
	 * immediately.
	 *
	 * @param page The Page instance that the PageItem instance is a part of.
	 * @param item The {@link Item} that the PageItem represents.
	 * @param pageItem The PageItem instance to add.
	 */
	public void addPageItem(Page page, Item item, PageItem pageItem);

}
