/*
 * Holds a page's display fields and an ordered list of Items, with an id-to-index map kept in step
 * with that list. Through the map, getItem finds top-level items without a scan. Sub-items are not
 * in the list: addParentItem records each child's parent id, and getItem walks up to the parent
 * and asks it for the child. Only addItem and setItems update the index, so changes made directly
 * to the list returned by getItems are not seen by getItem. A separate map holds runtime PageItem
 * instances by item id until clearTempItems empties it.
 */
package com.evdaro.zone.lib.core.data;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Page {
    private long mKey;
                                                                                                
    private String mId;
    private String mTitle;
    private String mType;
    private String mTemplate;
    private Stylesheet mStylesheet;
    private Image mImage;
    /**
     * Order here is display order; mItemsById stores positions into this list, so the two must
     * change together.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Maps a sub-item's id to its parent's id; getItem uses it only when the id has no entry in
     * mItemsById.
     */
    private final HashMap<String, String> mParentIdMap = new HashMap<String, String>();
    private final HashMap<String, Integer> mItemsById = new HashMap<String, Integer>();
    /**
     * Defaults to 56 unless the eight-argument constructor or the setter supplies another value.
     */
    private int lastModifiedDaysAllowed = 56;
    private final HashMap<String, DisplayableItem> mTempItems = new HashMap<String, DisplayableItem>();

    public Page(long key, String id, String type, String template, String title, Image image, Stylesheet stylesheet, int preLoad) {
        mKey = key;
        mId = id;
        mTitle = title;
        mType = type;
        mTemplate = template;
        mStylesheet = stylesheet;
        mImage = image;
        // The preLoad argument becomes lastModifiedDaysAllowed; the shorter constructors pass 56.
        lastModifiedDaysAllowed = preLoad;
    }
    
    public Page(long key, String id, String type, String template, String title, Image image, Stylesheet stylesheet) {
        this(key, id, type, template, title, image, stylesheet, 56);
    }

    public Page(String id, String type, String template, String title, Image image, Stylesheet stylesheet) {
        // NO_KEY (-1) marks a page that has no stored key yet.
        this(NO_KEY, id, type, template, title, image, stylesheet);
    }
    
    /**
     * The copy gets its own list and index but holds the same Item objects. Its
     * lastModifiedDaysAllowed goes back to 56, and its parent map and temp items start empty.
     */
    public Page copy() {
        Page page = new Page(mKey, mId, mType, mTemplate, mTitle, mImage, mStylesheet);
        for (Item item : mItems) {
            page.addItem(item);
        }
        return page;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public String getType() {
        return mType;
    }
    
    public void setType(String type) {
        mType = type;
    }

    public String getTemplate() {
        return mTemplate;
    }
    
    public void setTemplate(String template) {
        mTemplate = template;
    }
    
    public Stylesheet getStylesheet() {
        return mStylesheet;
    }
    
    public void setStylesheet(Stylesheet stylesheet) {
        mStylesheet = stylesheet;
    }
    
    public Image getImage() {
        return mImage;
    }
    
    public void setImage(Image image) {
        mImage = image;
    }
    
    public long getKey() {
        return mKey;
    }
    
    public void setKey(long key) {
        this.mKey = key;
    }
    
    public static long NO_KEY = -1;

    public ArrayList<Item> getItems() {
        return mItems;
    }
    
    /**
     * Top-level ids resolve through the index. Other ids go through the parent map and recurse, so
     * a chain of parents works. Example: "b" has parent "a" and "a" is at index 0; getItem("b")
     * misses the index, gets "a" from the parent map, and getItem("a") returns mItems.get(0). Its
     * getSubItem("b") is then the result. An id known to neither map gives null.
     */
    public Item getItem(String id) {
        Item item = null;
        
        if (mItemsById.get(id) == null) {
            if (mParentIdMap.get(id) != null) {
                // its a sub item
                String parentId = mParentIdMap.get(id);
                Item parentItem = getItem(parentId);
                if (parentItem != null) {
                    item = parentItem.getSubItem(id);
                }
            }
        } else {
            int index = mItemsById.get(id);
            item = mItems.get(index);
        }
        
        return item;
    }
    
    public void addParentItem(String itemId, String parentId) {
        mParentIdMap.put(itemId, parentId);
    }
    
    public void addItem(Item feature) {
        mItems.add(feature);
        // The new item sits at the last index. A repeated id overwrites the earlier entry, so
        // getItem then returns the later item.
        mItemsById.put(feature.getId(), mItems.size() -1 );
    }

    public void addItem(int index, Item feature) {
        mItems.add(index, feature);
        // inserting shifts the following items, so rebuild the id index
        setItems(mItems);
    }

    /**
     * Adopts the caller's list itself rather than a copy, then renumbers every id from 0. With
     * duplicate ids, the last occurrence wins.
     */
    public void setItems(ArrayList<Item> features) {
        this.mItems = features;
        mItemsById.clear();
        int index = 0;
        for (Item item : this.mItems) {
            mItemsById.put(item.getId(), index++);
        }
    }
    
    public int getItemCount() {
        return mItems.size();
    }
    
    public int getLastModifiedDaysAllowed() {
        return lastModifiedDaysAllowed;
    }

    public void setLastModifiedDaysAllowed(int lastModifiedDaysAllowed) {
        this.lastModifiedDaysAllowed = lastModifiedDaysAllowed;
    }
    
    /**
     * Used to store runtime PageItem instances
     * 
     * @param id the item id
     * @return the stored item or null if not set previously
     */
    public DisplayableItem getTempPageItem(String id) {
    	return mTempItems.get(id);
    }
    
    /**
     * Used to store runtime PageItem instances
     * 
     * @param item the item instance to set
     * @return the previous instance with the colliding item id
     */
    public DisplayableItem setTempPageItem(PageItem item) {
    	// Keyed by the id of the Item the PageItem wraps, so a second instance for the same item
    	// replaces the first and is returned.
    	return mTempItems.put(item.getItem().getId(),item);
    }
    
    /**
     * Clears all temp items
     */
    public void clearTempItems() {
    	mTempItems.clear();
    }

}
