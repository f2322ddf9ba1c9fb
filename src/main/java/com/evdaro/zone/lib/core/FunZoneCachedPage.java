/*
 * Supplies offline replacement content for fun-zone tiles from a cached content page, moving one
 * slot per offline visit. The single instance groups the items of the "funCachedTiles" page by
 * template, and a slot counter persisted in Prefs picks which item of each template's list the
 * getNext methods return. When the first cached image for a template is not on disk, the getters
 * fall back to a built-in image name, all-null Params and empty strings. backupEntries and
 * setEntriesOfItem work as a pair: one stores a tile's original url, title and text once per
 * template, the other later writes them back onto an item.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Context;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunZoneCachedPage {

    /**
     * Range of the slot counter: increaseCount keeps mLocation in 0..2.
     */
    private static final int IMAGE_COUNT = 3;
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    /**
     * Stays null while the build fails, so each getInstance call retries the build.
     */
    private static FunZoneCachedPage thisInstance;

    HashMap<String, List<Item>> mItemMap = new HashMap<String, List<Item>>();
    /**
     * Per template, the url, title and text saved by backupEntries until setEntriesOfItem consumes
     * them.
     */
    HashMap<String, HashMap<String, String>> mBackupMap = new HashMap<String, HashMap<String, String>>();
    /**
     * Only four templates have a fallback here; for any other template getNextImageUrl returns
     * null when its image is unavailable.
     */
    HashMap<String, String> mBuiltInImageMap;
    TiledItemListAdapter mAdapter;
    private boolean mIsBuildSuccess = false;
    int mLocation;
    private final Context mContext;

    private FunZoneCachedPage(Context ctx) {
        // buildItems reads only CoreZone content, so it can run before mContext is assigned.
        mIsBuildSuccess = buildItems();
        // An Activity is swapped for its application context because the singleton outlives any
        // single activity.
        mContext = (ctx instanceof Activity) ? ctx.getApplicationContext() : ctx;
        Prefs pref = new Prefs(mContext);
        mLocation = pref.getFZCachedImgCount();
    }

    /**
     * These values replace the cached url in getNextImageUrl when the template's image file is
     * missing.
     */
    private void buildBuiltinItemList() {
        mBuiltInImageMap = new HashMap<String, String>();
        mBuiltInImageMap.put("onebigtwosmall_leftbig", "res:frozen");
        mBuiltInImageMap.put("onesqonerect_leftsq", "res:godzillasmash");
        mBuiltInImageMap.put("twosmallonebig_leftbottom", "res:app_pass");
        mBuiltInImageMap.put("twosmallonebig_rightbig", "res:theblackkeys");
    }

    private boolean isBuildSuccessful() {
        return mIsBuildSuccess;
    }

    public void increaseCount() {
        Prefs pref = new Prefs(mContext);
        // The pre-increment runs before the modulo: from 2, ++ gives 3 and 3 % 3 gives 0, so the
        // slot wraps. The new value is saved so it survives restarts.
        mLocation = ++mLocation % IMAGE_COUNT;
        pref.setFZCachedImgCount(mLocation);
    }

    /**
     * Builds on the first call and returns null when the content or the cached page is missing; a
     * later call tries again because thisInstance is reset to null.
     */
    public static FunZoneCachedPage getInstance(Context ctx) {
        if (thisInstance == null) {
            thisInstance = new FunZoneCachedPage(ctx);
            thisInstance.buildBuiltinItemList();
            thisInstance = thisInstance.isBuildSuccessful() ? thisInstance : null;
        }
        return thisInstance;
    }

    /**
     * Feeds each page item through PageItemFactory with a container that groups items by template,
     * keeping only items for which the factory yields a non-null page item. It reports success
     * whenever the page exists, even one with no items.
     */
    private boolean buildItems() {
        boolean isSuccess = false;
        Content mContent = CoreZone.getContent();
        if (mContent != null) {
            Page page = mContent.getPage("funCachedTiles");
            if (page != null) {
                PageItemContainer packer = new PageItemContainer() {
                    public void addPageItem(Page page, Item item, PageItem pageItem) {
                        if (pageItem != null) {
                            String template = item.getTemplate();

                            if (true == mItemMap.containsKey(template)) {
                                List<Item> itemList = mItemMap.get(template);
                                itemList.add(item);
                                mItemMap.put(template, itemList);
                            } else {
                                List<Item> itemList = new ArrayList<Item>();
                                itemList.add(item);
                                mItemMap.put(template, itemList);
                            }
                        }
                    }
                };
                for (Item item : page.getItems()) {
                    PageItemFactory.create(page, item, packer, null);
                }
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Gives the slot item's image url only when the template's first image is on disk, otherwise
     * the built-in fallback; a null or unknown template gives null.
     */
    public String getNextImageUrl(String aTemplate) {
        String url = null;
        if ((aTemplate != null) && (true == mItemMap.containsKey(aTemplate))) {
            url = getSlotItem(aTemplate).getImage().getImageUrl();
            if (true != isImageAvailable(aTemplate)) {
                url = mBuiltInImageMap.get(aTemplate);
            }
        }
        return url;
    }

    public Params getNextParams(String aTemplate) {
        Params param = null;
        if ((aTemplate != null) && (true == mItemMap.containsKey(aTemplate))) {
            if (true == isImageAvailable(aTemplate)) {
                Item item = getSlotItem(aTemplate);
                param = new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
            } else {
                // All-null Params still gives callers an object when the image is missing, whereas
                // an unknown template gives null.
                param = new Params(null, null, null, null, null);
            }
        }
        return param;
    }

    public String getNextTitle(String aTemplate) {
        String title = "";
        if (aTemplate != null) {
            if (true == mItemMap.containsKey(aTemplate)) {
                title = true == isImageAvailable(aTemplate) ? getSlotItem(aTemplate).getTitle()
                        : "";
            }
        }
        return title;
    }

    public String getNextText(String aTemplate) {
        String text = "";
        if (aTemplate != null) {
            if (true == mItemMap.containsKey(aTemplate)) {
                text = true == isImageAvailable(aTemplate) ? getSlotItem(aTemplate).getText() : "";
            }
        }
        return text;
    }

    // The slot wraps to the template's list size, so a shorter list reuses its items.
    private Item getSlotItem(String aTemplate) {
        List<Item> items = mItemMap.get(aTemplate);
        // Example: with mLocation 2 and a list of two items, 2 % 2 selects index 0.
        return items.get(mLocation % items.size());
    }

    /**
     * Checks only the first item's image for the template, and the result is applied to whichever
     * item the slot picks. Callers check mItemMap first, since an absent template would make the
     * get return null.
     */
    private boolean isImageAvailable(String aTemplate) {
        return aTemplate != null ? (ContentDB.getImageFromFile(mContext, mItemMap.get(aTemplate)
                .get(0).getImage().getImageUrl()) != null) : false;
    }

    public boolean isImageCachedForTemplate(String aTemplate) {
        return aTemplate != null ? mItemMap.containsKey(aTemplate) : false;
    }

    /**
     * Stores values only when none are held for the template, so repeated calls keep the first
     * ones until setEntriesOfItem removes them. Templates not on the cached page are ignored.
     */
    public void backupEntries(String aTemplate, String aUrl, String aTitle, String aText) {
        if (aTemplate != null && mItemMap.containsKey(aTemplate)) {
            HashMap<String, String> entryMap = mBackupMap.get(aTemplate);
            entryMap = (entryMap == null) ? new HashMap<String, String>() : entryMap;
            if (!entryMap.containsKey(KEY_URL) && !entryMap.containsKey(KEY_TITLE)
                    && (!entryMap.containsKey(KEY_TEXT))) {
                entryMap.put(KEY_URL, aUrl);
                entryMap.put(KEY_TEXT, aText);
                entryMap.put(KEY_TITLE, aTitle);
                mBackupMap.put(aTemplate, entryMap);
            }
        }
    }

    /**
     * Writes the backed-up url, title and text onto the item and removes them; once all three are
     * gone the template's entry is dropped, so backupEntries can store again. Without a backup the
     * item is left unchanged.
     */
    public void setEntriesOfItem(Item aItemToBeSet) {
        String aTemplate = aItemToBeSet.getTemplate();
        if (mBackupMap.containsKey(aTemplate)) {
            HashMap<String, String> entryMap = mBackupMap.get(aTemplate);
            aItemToBeSet.getImage().setImageUrl(entryMap.remove(KEY_URL));
            aItemToBeSet.setTitle(entryMap.remove(KEY_TITLE));
            aItemToBeSet.setText(entryMap.remove(KEY_TEXT));

            if (entryMap.size() == 0) {
                mBackupMap.remove(aTemplate);
            }
        }
    }

}
