package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.evdaro.productsolutions.common.developer.DeveloperUtils;
import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.PageIntentFactory;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.search.FunZoneSearchActivity;
import com.evdaro.zone.lib.core.search.ZoneSearchActivity;
import com.evdaro.zone.lib.core.ui.item.FeatureItem;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The core zone: registers the page item, page and action types and
 * manages the cached content.
 */
public class CoreZone implements Zone {
    /**
     * Type key under which the core zone parser factory is registered in onCreate.
     */
    public static final String TYPE_CORE = "core";

    public static final boolean DEBUG2 = false;

    /**
     * Used as the file name prefix, so getAppNamespaceFilenamePrefix returns "selfcare_".
     */
    private static String sAppNamespace = "selfcare";

    private static Logger log = Logger.getLogger(CoreZone.class);

    /**
     * Shared cache of content for all callers; it is read and written under the class lock, except
     * in clearData and getUnviewedNotificationsCount.
     */
    private static Content sContent = null;
    /**
     * Set while an update has been requested, so that getContent starts the update service at most
     * once until content arrives.
     */
    private static boolean sUpdateRequested = false;

    /**
     * Install zone specific settings, actions, or resources into
     * the app environment.
     */
    @Override
    public void onCreate(Context context) {
        // Initialize the developer utilities
        DeveloperUtils.initialize(context);

        // Add the refresh handler for re-loading data
        RefreshAction.addRefreshHandler(new FeedUpdateService.RefreshHandler());

        // Load brand data
        BrandData.initialize(context, DEBUG2);

        PrivacyStatement.initialize(context, DEBUG2);

        // Add JSON loader for brand data.
        CoreZoneParser.addJsonLoader("brand_data", new BrandData.Loader());

        // Register the page item types
        PageItemFactory.addType("feature", new FeatureItem.Factory());
        // Each page item type key maps to the factory that builds its items; items in a feed are
        // matched to a factory by these keys.
        PageItemFactory.addType("header", new HeaderItem.Factory());
        PageItemFactory.addType("tile", new StandardTileItem.Factory());
        PageItemFactory.addType("fz_cashed_tile", new FunZoneCachedTileItem.Factory());
        PageItemFactory.addType(CustomListItem.ITEM_TYPE, new CustomListItem.Factory());
        PageItemFactory.addType("ent_banner_sub", new BannerSubItem.Factory());
        PageItemFactory.addType(DisclaimerItem.ITEM_TYPE, new DisclaimerItem.Factory());
        PageItemFactory.addType("page_preview", new PagePreviewItem.Factory());
        PageItemFactory.addType("social_btn_action", new SocialButtonActionItem.Factory());

        // page types
        PageIntentFactory pif = new PageIntentFactory();
        pif.addPageType("item_list", ListPageActivity.class);
        // This runs after item_list is added, so the default names a type that is already
        // registered.
        pif.setDefaultPageType("item_list");
        pif.addPageType("tiled", TiledPageActivity.class);
        pif.addPageType("page_scroll_view", ScrollViewPageActivity.class);
        pif.addPageType("zone_search_list", ZoneSearchActivity.class);

        //to deal with fun zone type pages
        pif.addPageType("item_list_fun", FunListPageActivity.class);
        pif.addPageType("tiled_fun", FunTiledPageActivity.class);
        pif.addPageType("page_scroll_view_fun", FunScrollViewPageActivity.class);
        pif.addPageType("zone_search_list_fun", FunZoneSearchActivity.class);
        pif.addPageType("fun_tiled", FunZoneMainActivity.class);
        pif.addPageType("fun_tiled_care", FunZoneMainActivityFromCare.class);
        pif.addPageType("transient_list", TransientActivity.class);

        // Installed only after every page type has been added to the factory.
        Action.install(pif);

        // Install null action handler
        Action.instance().installActionHandler("null", new Action.NullActionHandler());

        // Register the zone feed parser
        ZoneParser.registerZoneParser(TYPE_CORE, new CoreZoneParser.Factory());

        // Load core zone preferences
        SettingsActivity.addSettingsResource(R.xml.core_zone_preferences);
    }

    @Override
    public void onLaunch(Context context) {
        // Loads the content early so that later screens can read the cached copy.
        getContent(context);
    }

    @Override
    public void onBoot(Context context, Intent intent) {
        // Reschedule the update service
        FeedUpdateService.scheduleUpdate(context, false);
        // Reschedule our notifications
        Notifier.scheduleSavedAlarms(context);
    }

    /**
     * Returns the cached content, loading it from the database on the first call. If the database
     * holds no content, it starts one feed update and returns null. The database is always closed
     * before returning.
     */
    public static synchronized Content getContent(Context context) {
        if (sContent == null) {
            // Load the content from the database
            ContentDB db = null;
            // Only exceptions from acquiring the lock are suppressed
            boolean handleException = false;
            try {
                db = new ContentDB(context.getApplicationContext());
                // The flag is true only while acquireLock runs, so only an SQLiteException from
                // lock acquisition is swallowed.
                handleException = true;
                boolean hasLock = db.acquireLock();
                handleException = false;
                if (hasLock) {
                    sContent = db.loadContent();
                    if (sContent != null) {
                        setContent(sContent);
                    } else if (!sUpdateRequested) {
                        // The content was not loaded from the local DB, so
                        // kick off the FeedUpdateService to get it
                        FeedUpdateService.startUpdateService(context, false);
                        // Request the update only once; the flag is cleared when
                        // setContent gets called with a new Content object
                        sUpdateRequested = true;
                    }
                }
            } catch (SQLiteException sqe) {
                // Errors from opening the database or from loading content are logged and rethrown
                // to the caller.
                if (!handleException) {
                    log.error("Propagating exception getting content: ", sqe);
                    throw sqe;
                }
                // Suppress the lock exception.
                log.error("Suppressing lock exception for getting content", sqe);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return sContent;
    }

    /**
     * Returns the currently loaded content.
     * @return the content, or null if it has not been loaded
     */
    public static synchronized Content getContent() {
        return sContent;
    }

    /**
     * Passing null clears the cache but keeps any pending update flag.
     */
    public static synchronized void setContent(Content content) {
        sContent = content;
        if (content != null) {
            // Once the content has been loaded we should allow subsequent calls to try and
            // pull it from the data base
            sUpdateRequested = false;
        }
    }

    @Override
    public void exportData(Context context, File dir) {
        ContentDB db = null;
        // Exports into a "CoreZone" subdirectory of dir, created if it is missing.
        File exportDir = new File(dir, "CoreZone");
        try {
            // Export the content database.
            try {
                exportDir.mkdirs();
                db = new ContentDB(context);

                // Copy database object to directory
                File sZones = new File(db.getReadableDatabase().getPath());
                Util.copy(sZones,exportDir);

                // Copy Brand data to directory
                File serverZones = context.getFileStreamPath(BrandData.getPath());
                Util.copy(serverZones,exportDir);
            } catch (Throwable throwable) {
                // Any failure stops the export after logging; files copied before the failure stay
                // in place.
                log.error("Error exporting zone to '" + exportDir + "'", throwable);
                return;
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void clearData(Context context) {
        // Cleared without the class lock.
        sContent = null;
        // Reload brand data as it should've been nuked
        BrandData.initialize(context, true);
        // Set to true, so getContent will not start another update while the feed content is being
        // cleared.
        sUpdateRequested = true;
        FeedUpdateService.clearFeedServiceContent(context);
    }

    /**
     * Clears the update requested flag so that a later call to getContent
     * may request another update of the content.
     */
    public static synchronized void noteUpdateFinished() {
        sUpdateRequested = false;
    }

    /**
     * Get the number of notifications that haven't been viewed by the user.
     * @param context
     * @return Count of unviewed notifications
     */
    public static int getUnviewedNotificationsCount(Context context) {
        // Get preferences
        Prefs prefs = new Prefs(context);
        // Assume no unviewed notifications
        int unViewedNotifications = 0;
        // Is a newer version available?
        if (prefs.getLatestVersion() > Util.getVersionCode(context)) {
            // Yes
            unViewedNotifications++;
        }
        // See if we have content
        if (sContent != null) {
            // Yes
            // Look at all the notifications
            List<Notification> unViewedNotificationsList = sContent.getNotifications();
            if (unViewedNotificationsList != null) {
                for (Notification notification : unViewedNotificationsList) {
                    if (!notification.hasBeenViewed()) {
                        unViewedNotifications++;
                    }
                }
            }
        }
        return unViewedNotifications;
    }

    /**
     * Returns the namespace followed by an underscore, for example "selfcare_".
     */
    public static String getAppNamespaceFilenamePrefix() {
        return CoreZone.sAppNamespace + Constants.UNDERSCORE;
    }
}
