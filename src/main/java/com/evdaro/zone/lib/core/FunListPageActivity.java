/*
 * Gives ListPageActivity its own page-type key, item_list_fun, with otherwise inherited behaviour.
 */
package com.evdaro.zone.lib.core;

public class FunListPageActivity extends ListPageActivity {

    public static final String PAGE_TYPE = "item_list_fun";

}
