/*
 * Gives TiledPageActivity its own page-type key, tiled_fun, with otherwise inherited behaviour.
 */
package com.evdaro.zone.lib.core;

import org.apache.log4j.Logger;

public class FunTiledPageActivity extends TiledPageActivity {
    private final Logger log = Logger.getLogger(FunTiledPageActivity.class);

    public static final String PAGE_TYPE = "tiled_fun";

}
