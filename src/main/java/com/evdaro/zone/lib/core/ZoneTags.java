/*
 * String constants for the element and attribute names of the zone XML. ZoneParser.handleTag
 * compares the current tag with TAG_ZONE to read its imgBaseUrl attribute. Each value is exact,
 * case-sensitive text, so editing one changes which XML names match.
 */
package com.evdaro.zone.lib.core;

public class ZoneTags {
    /**
     * Top level zone data tag
     */
    public static final String TAG_ZONE = "zone";

    /**
     * Tag that marks the beginning of the zoneFeed key
     */
    public static final String TAG_FEED = "feed";

    /**
     * Tag that marks the beginning of extra zone request info
     */
    public static final String TAG_REQUEST = "request";

    /**
     * Attribute names mix camelCase, hyphenated and underscored spellings; each is used exactly as
     * written.
     */
    public static final String ATTR_ZONE_ID = "zoneId";
    public static final String ATTR_ZONE_TOKEN = "zoneToken";
    public static final String ATTR_ZONE_TOKEN2 = "zoneToken2";
    public static final String ATTR_ANDROID_ID = "android-id";
    public static final String ATTR_ADVERTISEMENT_ID = "android-ad-id";
    public static final String ATTR_AD_TRACKING_ENABLED = "android-ad-tracking-enabled";
    public static final String ATTR_MAKE = "make";
    public static final String ATTR_MODEL = "model";
    public static final String ATTR_OSVER = "osVer";
    public static final String ATTR_PLATFORM = "platform";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_VERSION_URL = "versionUrl";
    public static final String ATTR_MIN_VERSION = "minVersion";
    public static final String ATTR_ROAMING = "roaming";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_NET_TYPE = "network_type";
    public static final String ATTR_CRASH_REPORT_ENABLED = "crash_report_enabled";
    public static final String ATTR_IP_ADDR = "ip";
}
