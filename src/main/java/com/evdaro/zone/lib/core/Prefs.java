/*
 * Typed accessors over one SharedPreferences store obtained from the superclass's getShared(). The
 * store holds feature flags, intervals, version numbers, notification counters, a device UUID and
 * free-form "extra" strings. The setters that edit directly open an editor and call commit(), so
 * the write reaches storage before the method returns. Getters fall back to a fixed default, or
 * the caller's default, when a key was never written. Several key constants are public so other
 * code can reach the same entries, and isSettingsEnabled, setSettings and setZmsParameters accept
 * any key. URL entries go through the superclass's getBaseUrl, setBaseUrl and clearBaseUrl
 * helpers.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

@SuppressWarnings({"PMD.BooleanGetMethodName"})
public class Prefs extends com.evdaro.psdg.android.commons.Prefs {
    // Appended to a trimmed tag by getExtra and setExtra to form the key of an extra string, e.g.
    // tag "zonesgUrl" becomes "zonesgUrl_extra".
    public static final String PREF_EXTRA_SUFFIX = "_extra";
    public static final String PREF_BASE_URL = "baseUrl";
    private static final String PREF_RETRY_INTERVAL = "retryInterval";
    private static final String PREF_POLL_INTERVAL = "pollInterval"; // in ms
    private static final String PREF_LAUNCH_VER = "launchVersion";
    private static final String PREF_LAST_VER = "lastVersion";
    private static final String PREF_IS_ENABLED = "isEnabled";
    private static final String PREF_IS_ACTIVE = "isActive";
    public static final String PREF_DISPLAY_NOTIFICATIONS_FUN = "displayNotifications_fun";
    private static final String PREF_DISPLAY_NOTIFICATIONS_REPORTED_FUN = "displayNotificationsReported_fun";
    public static final String PREF_USE_HTTP_FOR_FEED = "useHttpForFeed";
    public static final String PREF_SHOW_ERROR_DETAILS = "showErrorDetails";
    private static final String PREF_NOTIFICATION_COUNT = "notification_count";
    private static final String PREF_FUN_NOTIFICATION_COUNT = "fun_notification_count";
    private static final String PREF_UUID = "uuid";
    public static final String PREF_IMG_BASE_URL = "imgBaseUrl";
    public static final String PREF_WDS_URL = "wdsUrl";
    public static final String ZONE_GATEWAY_EAI_SERVICE_URL = "zonesgEaiUrl";
    public static final String PREF_ACCOUNT_DATA_URL = "zonesgUrl";
    // Key that setExtra falls back to when the tag is null or empty; getExtra never reads it,
    // since it returns "" for such tags.
    public static final String PREF_EXTRA = "extra";
    public static final String PREF_ZMS_NETWORK_PERFORMANCE = "ksNetworkPerformanceData";

    private static final String PREF_DB_INIT = "dbLoaded";

    public static final String PREF_LAST_APP_VERSION_FOR_CONTENT = "lastAppVersionForContent";
    private static final String PREF_TEST_CONTENT = "testContent";

    private static final String PREF_FIRST_LAUNCH = "firstLaunch";
    public static final String PREF_ACKNOWLEDGED_UPGRADE_VERSION = "acknowledgedUpgradeVersion";
    private static final String PREF_PREVIOUS_SEARCH = "previousChannelSearch";
    public static final String FZ_CACHED_IMG_COUNT ="funzone_cached_img_count";


    public Prefs(Context context, String name) {
        super(context, name);
    }

    public Prefs(Context context) {
        super(context);
    }

    public void setEnabled(boolean bool) {
        getShared().edit().putBoolean(PREF_IS_ENABLED, bool).commit();
    }

    // The caller supplies the default returned when the flag was never stored.
    public boolean isEnabled(boolean def) {
        return getShared().getBoolean(PREF_IS_ENABLED, def);
    }

    // Reads the PREF_IS_ACTIVE entry, returning the caller's value when that key was never stored.
    public boolean isFactoryDefault(boolean setting) {
        return getShared().getBoolean(PREF_IS_ACTIVE, setting);
    }

    public void setTestContent(boolean v) {
        getShared().edit().putBoolean(PREF_TEST_CONTENT, v).commit();
    }

    public boolean isTestContent() {
        return getShared().getBoolean(PREF_TEST_CONTENT, false);
    }

    // Delegates to the fun-zone notification flag, so it stays true until that key is stored as
    // false.
    public boolean mayDisplayNotifications() {
        return isFunZoneNotificationEnabled();
    }

    public void setShowErrorDetails(boolean bool) {
        getShared().edit().putBoolean(PREF_SHOW_ERROR_DETAILS, bool).commit();
    }

    public boolean showErrorDetails() {
        return getShared().getBoolean(PREF_SHOW_ERROR_DETAILS, false);
    }

    public void setUseHttpForFeed(boolean bool) {
        getShared().edit().putBoolean(PREF_USE_HTTP_FOR_FEED, bool).commit();
    }

    public boolean useHttpForFeed() {
        return getShared().getBoolean(PREF_USE_HTTP_FOR_FEED, false);
    }

    public void setDisplayNotificationsReported(boolean b) {
        getShared().edit().putBoolean(PREF_DISPLAY_NOTIFICATIONS_REPORTED_FUN, b).commit();
    }

    public boolean getMayDisplayNotificationsReported() {
        // Defaults to true when the flag was never written.
        return getShared().getBoolean(PREF_DISPLAY_NOTIFICATIONS_REPORTED_FUN, true);
    }

    public void setPreviousSearch(String search) {
        getShared().edit().putString(PREF_PREVIOUS_SEARCH, search).commit();
    }


    public boolean isFirstLaunch() {
        // True until the key is stored as false.
        return getShared().getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public boolean isDbInitialized() {
        boolean init = getShared().getBoolean(PREF_DB_INIT, false);
        return init;
    }

    public void setDbInit(boolean v) {
        SharedPreferences.Editor ed = getShared().edit();
        ed.putBoolean(PREF_DB_INIT, v);
        ed.commit();
    }

    public int getLaunchVersion() {
        return getShared().getInt(PREF_LAUNCH_VER, 0);
    }

    public void setLaunchVersion(int ver) {
        SharedPreferences.Editor ed = getShared().edit();
        // The current launch version is read before the write so it can be kept as the last
        // version: with 5 stored, setLaunchVersion(6) leaves launchVersion 6 and lastVersion 5,
        // and on the first call lastVersion becomes 0.
        int lastVer = getLaunchVersion();
        ed.putInt(PREF_LAUNCH_VER, ver);
        ed.putInt(PREF_LAST_VER, lastVer);
        ed.commit();
    }

    public int getLastAppVersionForContent() {
        return getShared().getInt(PREF_LAST_APP_VERSION_FOR_CONTENT, 0);
    }

    public void setLastAppVersionForContent(int ver) {
        SharedPreferences.Editor ed = getShared().edit();
        ed.putInt(PREF_LAST_APP_VERSION_FOR_CONTENT, ver);
        ed.commit();
    }

    public String getBaseUrl() {
        return getBaseUrl(PREF_BASE_URL, R.string.base_url);
    }

    public boolean isCustomBaseUrl() {
        return hasValueFor(PREF_BASE_URL);
    }

    public String getImageBaseUrl() {
        return getBaseUrl(PREF_IMG_BASE_URL, R.string.img_base_url);
    }

    public void setImageBaseUrl(String url) {
        setBaseUrl(PREF_IMG_BASE_URL, url);
    }

    public long getPollInterval(long def) {
        return getShared().getLong(PREF_POLL_INTERVAL, def);
    }


    public long getPollInterval() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used when no poll interval is stored; the
        // int product fits well below the int limit before widening to long.
        return getPollInterval(24 * 60 * 60 * 1000);
    }

    public void setPollInterval(long val) {
        SharedPreferences.Editor ed = getShared().edit();
        ed.putLong(PREF_POLL_INTERVAL, val);
        ed.commit();
    }

    // There is no built-in default here; the caller passes the value returned when nothing is
    // stored.
    public long getRetryInterval(long def) {
        return getShared().getLong(PREF_RETRY_INTERVAL, def);
    }

    public void setAccountDataUrl(String url) {
        setBaseUrl(PREF_ACCOUNT_DATA_URL, url);
    }

    public void clearAccountDataUrl() {
        clearBaseUrl(PREF_ACCOUNT_DATA_URL);
    }

    public void setAccountDataExtra(String url) {
        // Stored under "zonesgUrl_extra" through setExtra, alongside the account data URL key.
        setExtra(PREF_ACCOUNT_DATA_URL, url);
    }

    public void setFZCachedImgCount(int val) {
        SharedPreferences.Editor ed = getShared().edit();
        ed.putInt(FZ_CACHED_IMG_COUNT, val);
        ed.commit();
    }

    public int getFZCachedImgCount() {
        return getShared().getInt(FZ_CACHED_IMG_COUNT, 0);
    }

    // Returns the fun-zone counter, the one written when setNotificationCount receives "fun".
    public int getNotificationCount() {
        return getShared().getInt(PREF_FUN_NOTIFICATION_COUNT, 0);
    }

    // Resets both counters, each put committed through its own editor.
    public void clearNotificationCount() {
        getShared().edit().putInt(PREF_NOTIFICATION_COUNT, 0).commit();
        getShared().edit().putInt(PREF_FUN_NOTIFICATION_COUNT, 0).commit();
    }

    public void setNotificationCount(String alertZone, int count) {
        // An exact, case-sensitive match: "Fun" or null go to the general counter, and
        // "fun".equals(null) is false, so null does not throw.
        if ("fun".equals(alertZone)) {
            getShared().edit().putInt(PREF_FUN_NOTIFICATION_COUNT, count).commit();
        } else {
            getShared().edit().putInt(PREF_NOTIFICATION_COUNT, count).commit();
        }
    }

    // Defaults to true when never written.
    public boolean isZmsNetworkPerfDataEnabled() {
        return getShared().getBoolean(PREF_ZMS_NETWORK_PERFORMANCE, true);
    }


    // Generic boolean read for any key, defaulting to true.
    public boolean isSettingsEnabled(String pref) {
        return isSettingsEnabled(pref, true);
    }

    public boolean isSettingsEnabled(String pref, boolean def) {
        return getShared().getBoolean(pref, def);
    }

    public void setSettings(String prefs, boolean isEnabled) {
        getShared().edit().putBoolean(prefs, isEnabled).commit();
    }

    // Stores a string under whatever key the caller passes, in the same store as this class's own
    // keys.
    public void setZmsParameters(String paramName, String value) {
        getShared().edit().putString(paramName, value).commit();
    }


    public boolean isFunZoneNotificationEnabled() {
        return getShared().getBoolean(PREF_DISPLAY_NOTIFICATIONS_FUN, true);
    }

    public String getExtra(String tag) {
        String l = "";
        // A null or empty tag yields "". The tag is trimmed after the length check, so " acct "
        // reads "acct_extra" and a blank "  " reads "_extra".
        if (tag != null && tag.length() > 0) {
            tag = tag.trim() + PREF_EXTRA_SUFFIX;
            l = getShared().getString(tag, "");
        }
        return l;
    }

    public void setExtra(String tag, String url) {
        // Unlike getExtra, a null or empty tag writes to the "extra" key instead of doing nothing.
        if (tag != null && tag.length() > 0) {
            tag = tag.trim() + PREF_EXTRA_SUFFIX;
        } else {
            tag = PREF_EXTRA;
        }
        SharedPreferences.Editor ed = getShared().edit();
        ed.putString(tag, url);
        ed.commit();
    }

    public String getUuid() {
        // When no UUID is stored, a random one is created and persisted, so later calls and later
        // launches return the same value; a stored "" also counts as missing.
        String uuid = getShared().getString(PREF_UUID, "");
        if (uuid.equalsIgnoreCase("")) {
            UUID u = UUID.randomUUID();
            uuid = u.toString();
            setUuid(uuid);
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        getShared().edit().putString(PREF_UUID, uuid).commit();
    }
}
