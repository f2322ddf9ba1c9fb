/*
 * Static constants for the app-search service: a partner name, partner and custom identifiers, and
 * a base URL.
 */
package com.evdaro.zone.lib.entertainment.util;

public class QuixeyUtil 
{
    public static final String PARTNER_NAME = "quixey";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
    public static final String CUSTOM_ID = "YOUR_CUSTOM_ID";
    public static final String PARTNER_BASE_URL = "https://sprintzone.partners.quixey.com/1.0/";
}
