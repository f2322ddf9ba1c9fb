/*
 * Declares the page ids, item ids and other string values used as deep link targets, grouped by
 * zone. As interface fields they are all implicitly public, static and final, so any class that
 * implements the interface inherits them as constants.
 */
package com.evdaro.zone.lib.core;

/**
 * ZONE_MAIN_PAGE has the same value as DISC_ZONE_START, and Constants has a field of the same name
 * holding "funStart", so use the qualified name.
 */
public interface DeepLinkConstants {
    // Start page
    static final String ZONE_MAIN_PAGE                 = "start";

    /*
     DISC
    */
    String MY_FAMILY_GUARDIAN_ZONE_PAGE     = "zone_my_family_guardian";
    String DISCOVERY_ZONE_PAGE              = "zone_dis_main";
    // Discovery zone children
    String DISC_ZONE_START                  = "start";
    /**
     * Numeric ids are kept as strings, so compare them with equals rather than as numbers.
     */
    String DISC_ZONE_MUSIC                  = "2297";
    String DISC_ZONE_TV_MOVIES              = "2274";
    String DISC_ZONE_ENTERTAIN              = "2243";
    String DISC_ZONE_QUIXEY                 = "disc_quixey_item";
    String DISC_ZONE_SEARCH                 = "disc_quixey_search_2";
    String DISC_TRENDING                    = "2384";
    String DISC_ESSENTIALS                  = "2345";
    String DISC_PERSONALIZE                 = "2367";
    String DISC_APPS                        = "2314";
    String DISC_UTILITIES                   = "2348";
    String DISC_GAMES                       = "2346";
    String DISC_SPORTS                      = "2368";
    String DISC_KIDS                        = "2344";

    /*
        App Pass
    */
    String APP_PASS_PAGE                    = "zone_app_pass";

    /*
        Entertainment Zone
    */
    String ENT_ZONE_PAGE                    = "zone_ent_main";
    String ENT_ZONE_TV                      = "zone_ent_tv";
    String ENT_ZONE_MUSIC                   = "zone_ent_music";
    String ENT_ZONE_MUSIC_SEARCH            = "zone_music_search_item";
    /**
     * Unlike the page ids around them, these values take other forms, such as package-style names
     * and strings with a scheme prefix.
     */
    String ENT_ZONE_MUSIC_PLUS              = "sprint-music:home";
    String ENT_ZONE_SHAZAM                  = "com.shazam.android";
    String ENT_ZONE_SLACKER                 = "com.slacker.radio";
    String ENT_ZONE_GAMES                   = "zone_ent_games";
    String ENT_ZONE_FREE_TV                 = "sprinttv://vod/1276607/54201";

    /**
     * This equals the page type that CoreZone maps to ScrollViewPageActivity.
     */
    String ENT_SCROLL_TYPE                  = "page_scroll_view";

    /*
        Game Zone
    */
    String GAME_ZONE_PAGE                   = "zone_games_main";
    String GAMES_ZONE_SEARCH                = "games_quixey_search";
    String GAMES_ZONE_QUIXEY                = "games_quixey_item";

    /*
        Selfcare Zone
    */
    String SELFCARE_ZONE_PAGE               = "zone_selfcare_main";
    String SELFCARE_ZONE_MYACCOUNT_PAGE     = "zone_selfcare_myaccount";
    String SELFCARE_ZONE_HOWTO_PAGE         = "zone_selfcare_howto";
    String SELFCARE_ZONE_TROUBLE_PAGE       = "zone_selfcare_troubleshooting";
    String SELFCARE_ZONE_DIAG_PAGE          = "zone_selfcare_diag";

    /*
        Device Guardian Zone
     */
    String DEVICE_GUARDIAN_ZONE_PAGE        = "zone_device_guardian";
    String NEWS_ZONE_PAGE                   = "zone_news_promos";
    String ZONE_HELP_DASHBOARD_PAGE         = "zone_help_dashboard";

    /**
     * Deep link verb for the store details.
     */
    String SELFCARE_FIND_STORE_DETAILS      = "find_store_details";

}
