/*
 * Collects the shared int and string constants for the zone library: intent extra keys and
 * actions, page and item ids, preference and template keys, request codes and class names that
 * other code compares against or puts into intents. Every field is a compile-time constant, so its
 * value is copied into the code that reads it, and a change here needs that code rebuilt.
 * Inherited commons constants can also be reached through this class name.
 */
package com.evdaro.zone.lib.core;

public class Constants extends com.evdaro.psdg.android.commons.Constants {

    /**
     * Default number of days (8 weeks) allowed since the last modification
     */
    public static final int DEFAULT_LAST_MODIFIED_DAYS_ALLOWED = 8*7;

    public static final int MAX_NUMBER_ACTIVITIES = 2;

    public static final String SPRINT = "sprint";

    public static final String EXTRA_EXIT = "com.evdaro.extra.EXIT_APPLICATION";

    public static final String CRASH_REPORT_ITEM = "crashreporting_item";

    /**
     * Template key for the last visit timespan
     */
    public static final String TEMPLATE_LAST_VISIT_TIMESPAN = "lastVisitTimespan";

    public static final String ZMS_SETTING_TYPE = "setting";

    /**
     * tiled page zmsItemId for highlight tile
     */
    public static final String NOTIFICATION_ZMS_HIGHLIGHT = "999";

    /**
     * The page identifiers from here on begin with a pipe, the same text as
     * ZONE_FEATURE_ITEM_TOP_LEVEL_INDICATOR and PIPE. The two social identifiers just below have
     * no pipe, so they cannot stand in for the page forms.
     */
    public static final String ZONE_VOICE_SERVICE_QUALITY_IDENTIFIER = "|Voice Service Quality";
    public static final String ZONE_SOCIAL_PAGE_IDENTIFIER = "|Social";
    public static final String ZONE_SOCIAL_FACEBOOK_IDENTIFIER = "Facebook";
    public static final String ZONE_SOCIAL_TWITTER_IDENTIFIER = "Twitter";
    public static final String ZONE_IN_APP_NOTIFICATION_IDENTIFIER = "|In";
    public static final String ZONE_NOTIFICATION_PAGE_IDENTIFIER = "|Notification";
    public static final String ZONE_SEARCH_RESULTS_PAGE_IDENTIFIER = "|SearchResults";
    /**
     * This field holds the same single character as PIPE, but the two are separate fields, so
     * changing one leaves the other as it was.
     */
    public static final String ZONE_FEATURE_ITEM_TOP_LEVEL_INDICATOR = "|";
    public static final String ZONE_ABOUT_HEADER_IDENTIFIER = "|About";
    public static final String ZONE_WDS_LIST_PAGE_IDENTIFIER = "|WDSList";
    public static final String ZONE_SETTING_PAGE_IDENTIFIER = "|Setting";
    public static final String ZONE_AGOOP_SETTING = "networkPerformanceData";

    /** The value when the string position is not found */
    public static final int POSTION_NOT_FOUND = -1;

    public static final String DISABLE_AGOOP = "disableAgoop";

    // Known Zone IDs
    public static final String SPRINT_5_ZONE_ID = "sprintfng";

    public static final String EXTRA_MANUAL_UPDATE = "com.evdaro.extra.MANUAL_UPDATE";

    public static final String ACTION_SHOW_NOTIFICATIONS = "com.evdaro.zone.SHOW_NOTIFICATIONS";

    /**
     * The two request codes hold different values. If both are used as activity request codes,
     * keeping them apart is what lets a returned result be matched to its request.
     */
    public static final int REQUEST_CODE_AIRPLANE = 1234;

    public static final int REQUEST_CODE_PAGE = 2345;

    public static final String ZONE_PACKAGE = "com.evdaro.zone";

    /**
     * DeepLinkConstants declares a field with this same name but the value "start", so code that
     * sees both must qualify the name with its type to get this one.
     */
    public static final String ZONE_MAIN_PAGE = "funStart";

    public static final int SPRINT_POST_PAID_BRAND = 310;

    public static final int SPRINT_PRE_PAID_BRAND = 312;

    public static final String PIPE = "|";

    /**
     * CoreZone.getAppNamespaceFilenamePrefix appends this to its namespace, which gives
     * "selfcare_" with the default namespace.
     */
    public static final String UNDERSCORE = "_";

    /**
     * This is a fully qualified class name stored as a string. Renaming or moving the class does
     * not update it, so a lookup by this name would stop matching.
     */
    public static final String FUN_ZONE_LAUNCHER =
        "com.evdaro.zone.lib.core.LaunchFunZone";

    public static final String FUN_ZONE_LAUNCHER_ALIAS =
        "com.evdaro.zone.lib.core.LaunchFunZoneAlias";

    public static final String INTERNATIONAL = "INTERNATIONAL";

    public static final String MIN_MCC = "minMCC";

    public static final String MAX_MCC = "maxMCC";

    public static final String ZMS_ITEM_ID = "zms_item_id";

    /**
     * These are simple class names without a package, unlike the launcher names above. Like them,
     * they are plain strings that a rename does not change.
     */
    public static final String LAUNCH_ZONE_CLASS="LaunchFunAndGames";
    public static final String PRIVACY_POLICY_CLASS="PrivacyPolicyActivity";
    public static final String ZONE_MAIN_ACTIVITY_CLASS="TiledPageActivity";
    public static final String FUN_ZONE_MAIN_ACTIVITY_CLASS           = "FunZoneMainActivity";
    /**
     * The two launch source extra keys have different prefixes, so a value put under one key is
     * not found under the other.
     */
    public static final String EXTRA_LAUNCH_SOURCE = "com.evdaro.extra.source";
    public static final String EXTRA_LAUNCH_SOURCE2 = "com.evdaro.zone.source";
    public static final String EXTRA_LAUNCH_NOTIFICATION_TYPE = "com.evdaro.extra.NOTIFICATION_TYPE";
    public static final String EXTRA_NOTIFICATION_URI = "com.evdaro.extra.notification.uri";
    public static final String EXTRA_NOTIFICATION_ACTION = "com.evdaro.extra.notification.action";
    public static final String EXTRA_LAUNCH_NOTIFICATION_ID = "com.evdaro.extra.NOTIFICATION_ID";

    public static final String LAUNCH_SOURCE = "launch.source";

    public static final String SOURCE_LAUNCHER = "launcher";

    /**
     * This has the same text as NOTIFICATION below, so comparing the string alone cannot tell the
     * launch source apart from the notification item id.
     */
    public static final String SOURCE_NOTIFICATION = "notification";

    public static final String APPPASS_PKG_NAME = "com.mobiroo.xgen";

    /** Battery level low threshold */
    public static final float BATTERY_LEVEL_LOW = 10.0f / 100f;

    public static final String ZONE_FIVE_MAIN_ACTIVITY_CLASS = "HomePageActivity";
    public static final String EXTRA_WEBVIEW_CONTENT   = "com.evdaro.extra.WEBVIEW_CONTENT";
    public static final String EXTRA_WEBVIEW_PAGE_TITLE   = "com.evdaro.extra.WEBVIEW_PAGE_TITLE";
    public static final String EXTRA_CONTENT_PAGE = "com.evdaro.extra.CONTENT_PAGE";
    public static final String EXTRA_PAGE_EXTRA = "com.evdaro.extra.PAGE_EXTRA";
    public static final String FUNZONE_CACHED_PAGE_ID = "funCachedTiles";
    public static final String EXTRA_LAUNCH_NOTIFICATION_DATA_PARCEL = "com.evdaro.extra.NOTIFICATION_DATA_PARCEL";

    /** Id attributed to banner item */
    public static final String BANNER = "banner";

    /** Id attributed to notification item */
    public static final String NOTIFICATION = "notification";

    /** id attributed to any item that navigates to care zone */
    public static final String CARE_ZONE = "care";

    /**
     * constants for care zone preference
     */
    public static final String CARE_INTERCEPT_PAGE = "CareIntercept";

    /**
     * constants for Apppass preference
     */
    public static final String APPPASS_DEFAULT_URL= "http://portal.example/mobile/";

    /** id attributed to zone search item used to navigate to search activity */
    public static final String SEARCH = "SEARCH";

    /* Extra to clear the DB */
    public static final String EXTRA_CLEAR_DB = "com.evdaro.extra.CLEAR_DB";

    /** Extra to kill the app on exit */
    public static final String EXTRA_KILL_APP = "com.evdaro.extra.KILL_APP";

    public static final String CONTROLLER = "controller";

    /**
     * CoreZone registers page types such as "item_list_fun" and "fun_tiled" with literal strings
     * rather than this constant, so changing it does not rename them.
     */
    public static final String FUN_ZONE = "fun";
}
