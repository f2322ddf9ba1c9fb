/*
 * In-memory store for one content version: pages, stylesheets, images and notifications, each held
 * both in a list or category map and in a lookup map by id or URL. Adders and setters write to
 * both structures, so iteration and lookup agree. setVersion empties all of them, together with
 * the shared highlight and search state, when a different version arrives. Notifications are
 * grouped by an upper-cased category taken from their extra field, and the care, fun and general
 * getters assemble lists from those groups.
 */
package com.evdaro.zone.lib.core.data;

import android.util.LongSparseArray;
import android.text.TextUtils;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.util.CoreZoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Content {
    private final HashMap<String, Image> mImageByUrl;
    private final LongSparseArray<Image> mImageById;
    private ArrayList<Page> mPages;
    private final HashMap<String, Page> mPagesById;
    private final String mMainPage;
    private String mVersion;
    private ArrayList<Stylesheet> mStylesheets;
    private final HashMap<String, Stylesheet> mStylesheetsById;
    /**
     * Maps an upper-cased category name to the notifications filed under it.
     */
    private final Map<String, ArrayList<Notification>> mNotifications;
    private final HashMap<String, Notification> mNotificationsById;
    private String mImageBaseUrl;

    public Content(String version, String mainPage) {
        mImageBaseUrl = null;
        mImageByUrl = new HashMap<String, Image>();
        mImageById = new LongSparseArray<Image>();
        mPages = new ArrayList<Page>();
        mPagesById = new HashMap<String, Page>();
        mStylesheets = new ArrayList<Stylesheet>();
        mStylesheetsById = new HashMap<String, Stylesheet>();
        mNotifications = new HashMap<String, ArrayList<Notification>>();
        mNotificationsById = new HashMap<String, Notification>();
        mVersion = version;
        mMainPage = mainPage;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        // An equal version does nothing, so re-applying the same version keeps loaded content. A
        // null current version always counts as different.
        if (mVersion == null ||  !mVersion.equals(version)) {
            mVersion = version;
            mImageByUrl.clear();
            mImageById.clear();
            mStylesheetsById.clear();
            mPages.clear();
            mPagesById.clear();
            mStylesheets.clear();
            mNotifications.clear();
            mNotificationsById.clear();
            // This also resets state held outside this object, so stale highlights and search
            // results don't outlive the content they pointed to.
            Notification.HighLightingObserver.getInstance().clearHighLightedItems();
            ItemSearchData.clearSearchData();
        }
    }

    public String getMainPage() {
        return "funStart";
    }

    public boolean hasMainPage() {
        return mMainPage != null ? hasPage(mMainPage) : false;
    }

    /**
     * A page that exists but has no items counts as absent.
     */
    public boolean hasPage(String pageId) {
        Page page = getPage(pageId);
        return page == null ? false : page.getItemCount() > 0;
    }

    public ArrayList<Page> getPages() {
        return mPages;
    }

    public void setPages(ArrayList<Page> pages) {
        // The list is kept by reference, so later addPage calls and the clear on a version change
        // also alter the caller's list; the id map is rebuilt from it below.
        mPages = pages;
        mPagesById.clear();
        for (Page page : pages)
            mPagesById.put(page.getId(), page);
    }

    public void addPage(Page page) {
        mPages.add(page);
        mPagesById.put(page.getId(), page);
    }

    public Page getPage(String id) {
        return mPagesById.get(id);
    }

    public ArrayList<Notification> getNotifications() {
        // Merges every category's list into a new list, in the map's iteration order.
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        for(String key: mNotifications.keySet()) {
            notificationList.addAll(mNotifications.get(key));
        }
        return notificationList;
    }

    public ArrayList<Notification> getNotifications(String key, boolean excludeInApp) {
        ArrayList<Notification> list;
        // "care" and null both go to the care categories, but null never excludes in-app entries.
        if ("care".equals(key))
            return getCareZoneNotifications(excludeInApp);
        if (key == null)
            return getCareZoneNotifications(false);
        // Other keys are looked up upper-cased; an unknown category returns null, not an empty
        // list.
        list = mNotifications.get(key.toUpperCase());
        if (excludeInApp && list != null) {
            ArrayList<Notification> excludeInAppList = new ArrayList<Notification>();
            for (Notification notify : list) {
                // Drops entries whose extra contains "|IN" in any case: "FUN|InApp" is dropped,
                // while "FUN" is kept.
                if (notify.getExtra() != null
                        && notify.getExtra().toUpperCase().contains("|In".toUpperCase())) {
                    continue;
                }
                excludeInAppList.add(notify);
            }
            list = excludeInAppList;
        }
        return list;
    }

    public ArrayList<Notification> getCareZoneNotifications(boolean excludeInApp) {
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        for(String key: mNotifications.keySet()) {
            try {
                // A key that CARE_CATEGORY.valueOf rejects throws, and the empty catch below skips
                // it, so only keys naming a care category are collected.
                if(CoreZoneHelper.CARE_CATEGORY.valueOf(key.toUpperCase()) != null) { // Get only Care Zone Notifications
                    List<Notification> list = mNotifications.get(key);
                    if(list != null) {
                        for (Notification notify : list) {
                            if (!TextUtils.isEmpty(notify.getExtra())
                                    && notify.getExtra().toUpperCase().contains("|In".toUpperCase())
                                    && excludeInApp) {
                                continue;
                            }
                            notificationList.add(notify);
                        }

                    }
                }
            } catch(Exception e) {}
        }
        return notificationList;
    }

    public ArrayList<Notification> getFunZoneNotifications() {
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        for(String key: mNotifications.keySet()) {
            try {
                // Same filter as the care getter, but against FUN_CATEGORY and with no in-app
                // exclusion.
                if(CoreZoneHelper.FUN_CATEGORY.valueOf(key.toUpperCase()) != null) { // Get only Fun Zone Notifications
                    notificationList.addAll(mNotifications.get(key));
                }
            } catch(Exception e) {}
        }
        return notificationList;
    }

    public void setNotifications(String category, ArrayList<Notification> notifications) {
        if (category == null)
            return;
        // Replaces any existing list for that category; each notification is also indexed by id.
        mNotifications.put(category.toUpperCase(), notifications);
        for (Notification notification : notifications)
            mNotificationsById.put(notification.getId(), notification);
    }

    public void addNotification(Notification notification) {
        String key = "";
        if (notification.getExtra() == null) {
            key = "";
        } else {
            key = processExtraField(notification);
        }
        // A missing extra or an empty first segment files the notification under FUN. Example:
        // extra "|In" splits into "" and "In" and gives FUN, while "care|In" gives CARE.
        if (TextUtils.isEmpty(key)) {
            key = CoreZoneHelper.FUN_CATEGORY.FUN.name();
        }
        ArrayList<Notification> list = mNotifications.get(key.toUpperCase());
        if (list == null) {
            list = new ArrayList<Notification>();
            mNotifications.put(key, list);
        }
        list.add(notification);
        mNotificationsById.put(notification.getId(), notification);
    }

    // The category is the part of the extra field before the first '|'.
    private String processExtraField(Notification notification) {
        // The split pattern escapes '|' because TextUtils.split treats its argument as a regular
        // expression.
        if (notification.getExtra().contains("|"))
            return TextUtils.split(notification.getExtra(), "\\|")[0].toUpperCase();
        return notification.getExtra().toUpperCase();
    }

    public Iterable<Stylesheet> getStylesheets() {
        return mStylesheets;
    }

    public void setStylesheets(ArrayList<Stylesheet> stylesheets) {
        mStylesheets = stylesheets;

        mStylesheetsById.clear();
        for (Stylesheet stylesheet : stylesheets)
            mStylesheetsById.put(stylesheet.getId(), stylesheet);
    }

    public void addStylesheet(Stylesheet stylesheet) {
        mStylesheets.add(stylesheet);
        mStylesheetsById.put(stylesheet.getId(), stylesheet);
    }

    public Stylesheet getStylesheet(String id, boolean create) {
        Stylesheet result = mStylesheetsById.get(id);
        // With create set, an unknown id gets a new stylesheet registered in both the list and the
        // map, so repeated calls return the same object.
        if (result == null && create) {
            result = new Stylesheet(id);
            mStylesheets.add(result);
            mStylesheetsById.put(id, result);
        }

        return result;
    }

    public Image getImage(String imageUrl, boolean create) {
        Image result = mImageByUrl.get(imageUrl);
        // Created images are indexed by URL only. A null or empty URL is never created and yields
        // null.
        if (result == null && create && Util.isNonEmptyString(imageUrl)) {
            result = new Image(imageUrl);
            mImageByUrl.put(imageUrl, result);
        }

        return result;
    }

    public Image getImageById(long imageId){
        return mImageById.get(imageId);
    }

    public void addImage(Image image) {
        mImageByUrl.put(image.getImageUrl(), image);
        mImageById.put(image.getKey(), image);
    }

    public Iterable<Image> getCachedImages() {
        return mImageByUrl.values();
    }

    public String getImageBaseUrl() {
        return mImageBaseUrl;
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        mImageBaseUrl = imageBaseUrl;
        // Image receives the base with a trailing slash, so "img" becomes "img/", while this
        // object stores it unchanged.
        Image.setBaseUrl(imageBaseUrl + "/");
    }

    public void updateCachedImage(Image existing) {
        // Does nothing unless the given image has a bitmap and a key other than -1. Otherwise the
        // cached entry with the same URL takes that key and becomes reachable through
        // getImageById.
        if(existing == null ||
                existing.getBitmap() == null ||
                existing.getKey() == -1) {
            return;
        }

        Image image = mImageByUrl.get(existing.getImageUrl());
        if(image != null) {
            image.setKey(existing.getKey());
            mImageById.put(image.getKey(), image);
        }
    }
}
