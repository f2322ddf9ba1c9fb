/*
 * Callbacks through which an item search hands back its ordered items or an error string.
 */
package com.evdaro.zone.lib.core.search;

import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

public interface IItemSearchResponseListener {
	void onItemSearchSuccess(List<Item> result);
	void onItemSearchFailure(String errorResponse);
}
