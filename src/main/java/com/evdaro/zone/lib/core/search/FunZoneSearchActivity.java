/*
 * A search list page that differs from ZoneSearchActivity only by its page-type key.
 */
package com.evdaro.zone.lib.core.search;

public class FunZoneSearchActivity extends ZoneSearchActivity {
	public static final String PAGE_TYPE = "zone_search_list_fun";
}
