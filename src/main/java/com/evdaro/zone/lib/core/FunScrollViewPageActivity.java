/*
 * Gives ScrollViewPageActivity its own page-type key, page_scroll_view_fun, with otherwise
 * inherited behaviour.
 */
package com.evdaro.zone.lib.core;

import org.apache.log4j.Logger;

public class FunScrollViewPageActivity extends ScrollViewPageActivity {
    private final Logger log = Logger.getLogger(FunScrollViewPageActivity.class);
    
    public static final String PAGE_TYPE = "page_scroll_view_fun";

}
