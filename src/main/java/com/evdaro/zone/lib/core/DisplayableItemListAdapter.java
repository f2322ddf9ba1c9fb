/*
 * Keeps an ordered list of displayable items for an Android list view, plus two lists that run
 * beside it: each position's enabled flag and a compact view-type index. Each raw view type from
 * an item is mapped once to the next free index (0, 1, 2 and so on); getItemViewType returns that
 * index and getViewTypeCount reports how many exist. Inserts, moves and removals change all three
 * lists at the same position, so they must only be changed through these methods. getView reuses a
 * recycled view when its tag names the same item and the item still accepts it; otherwise the item
 * builds the view.
 */
package com.evdaro.zone.lib.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evdaro.zone.lib.core.data.UserViewable;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DisplayableItemListAdapter extends BaseAdapter
{
    public static final int INDEX_NOT_FOUND = -1;
    
    private final Logger log = Logger.getLogger(DisplayableItemListAdapter.class);
    private final ArrayList<DisplayableItem> mViewItems;
    /**
     * Maps each raw view type to its compact index; entries are only added, so its size is the
     * number of distinct types seen.
     */
    private final HashMap<Integer, Integer> mViewTypeToIndex;
    /**
     * Holds the compact view-type index for each position, kept at the same positions as
     * mViewItems.
     */
    private final ArrayList<Integer> mViewTypeIndexByPosition;
    private final ArrayList<Boolean> mEnabledByPosition;
    /**
     * Combined with AND on each add, so once a disabled item arrives it stays false until clear.
     */
    private boolean mAreAllItemsEnabled;
    
    public DisplayableItemListAdapter()
    {
        mViewItems = new ArrayList<DisplayableItem>();
        mViewTypeToIndex = new HashMap<Integer, Integer>();
        mViewTypeIndexByPosition = new ArrayList<Integer>();
        mEnabledByPosition = new ArrayList<Boolean>();
        mAreAllItemsEnabled = true;
    }
    
    public Iterable<DisplayableItem> getViewItems()
    {
        return mViewItems;
    }

    public DisplayableItem get(int index)
    {
        return mViewItems.get(index);
    }
    
    public void addToView(final DisplayableItem item)
    {
        mViewItems.add(item);
        
        final boolean isEnabled = item.isEnabled();
        mEnabledByPosition.add(isEnabled);
        mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        
        final int viewType = item.getViewType();
        Integer viewIndex = mViewTypeToIndex.get(viewType);
        if(viewIndex == null)
        {
            // The next index is the current map size; after types 3 and 5 have taken 0 and 1, a
            // new type 7 gets 2.
            viewIndex = mViewTypeToIndex.size();
            mViewTypeToIndex.put(viewType, viewIndex);
        }
        
        mViewTypeIndexByPosition.add(viewIndex);
    }
    
    public void addToView(int index, DisplayableItem item)
    {
        // Clamps the index to 0..size; on a 4-item list, -3 inserts at the front and 9 appends at
        // position 4.
        if(index < 0)
        {
            index = 0;
        }
        else if(index > mViewItems.size())
        {
            index = mViewItems.size();
        }
        
        mViewItems.add(index, item);
    
        final boolean isEnabled = item.isEnabled();
        mEnabledByPosition.add(index, isEnabled);
        mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        
        final int viewType = item.getViewType();
        Integer viewIndex = mViewTypeToIndex.get(viewType);
        if(viewIndex == null)
        {
            viewIndex = mViewTypeToIndex.size();
            mViewTypeToIndex.put(viewType, viewIndex);
        }

        mViewTypeIndexByPosition.add(index, viewIndex);
    }
    
    public void moveTo(DisplayableItem item, int index)
    {
        int oldIndex = mViewItems.indexOf(item);
        boolean isEnabled = item.isEnabled();
        if(oldIndex >= 0)
        {
            mViewItems.remove(oldIndex);
            mEnabledByPosition.remove(oldIndex);
            mViewTypeIndexByPosition.remove(oldIndex);
            
            // Removing the old entry shifts later positions down by one; moving an item from 1 to
            // 4 in a 5-item list inserts it at 3 of the 4 left.
            if(oldIndex < index)
            {
                --index;
            }
        }
        else
        {
            // Only an item not already in the list changes the flag, since a listed item's flag
            // was counted when it was added.
            mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        }
        
        if(index < 0)
        {
            index = 0;
        }
        else if(index > mViewItems.size())
        {
            index = mViewItems.size();
        }
        
        mViewItems.add(index, item);
        mEnabledByPosition.add(index, isEnabled);
        
        final int viewType = item.getViewType();
        // An ITEM_VIEW_TYPE_IGNORE item gets no dense view-type index here; its position holds
        // ITEM_VIEW_TYPE_IGNORE instead, so mViewTypeIndexByPosition stays in step with mViewItems.
        if(viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE)
        {
            Integer viewTypeIndex = mViewTypeToIndex.get(viewType);
            if(viewTypeIndex == null)
            {
                viewTypeIndex = mViewTypeToIndex.size();
                mViewTypeToIndex.put(viewType, viewTypeIndex);
            }

            mViewTypeIndexByPosition.add(index, viewTypeIndex);
        }
        else
        {
            mViewTypeIndexByPosition.add(index, AdapterView.ITEM_VIEW_TYPE_IGNORE);
        }
    }
    
    public boolean remove(DisplayableItem item)
    {
        boolean result = false;
        int oldIndex = mViewItems.indexOf(item);
        if(oldIndex >= 0)
        {
            result = true;
            
            mViewItems.remove(oldIndex);
            mEnabledByPosition.remove(oldIndex);
            mViewTypeIndexByPosition.remove(oldIndex);
        }
        
        return result;
    }
    
    public int getIndexOf(final DisplayableItem item)
    {
        int result = 0;
        for(final DisplayableItem i: mViewItems)
        {
            // Matches by reference identity, whereas moveTo and remove find items with indexOf,
            // which uses equals.
            if(item == i)
            {
                return result;
            }
            else
            {
                ++result;
            }
        }
        
        return -1;
    }
    
    public int getIndexOf(final String itemId)
    {
        int result = 0;
        for(final DisplayableItem item: mViewItems)
        {
            // itemId must not be null here, otherwise this throws. Items without a viewable are
            // skipped.
            if(item.getUserViewableItem() != null && itemId.equals(item.getUserViewableItem().getId()))
            {
                return result;
            }
            else
            {
                ++result;
            }
        }
        
        return -1;
    }

    /**
     * mViewTypeToIndex is kept, so view types keep their indices across a clear and
     * getViewTypeCount does not drop.
     */
    public void clear(boolean notifyParent)
    {
        mViewItems.clear();
        mViewTypeIndexByPosition.clear();
        mEnabledByPosition.clear();
        mAreAllItemsEnabled = true;
        if(notifyParent)
        {
            notifyDataSetInvalidated();
        }
    }

    public void clear()
    {
        clear(false);
    }

    @Override
    public int getCount()
    {
        return mViewItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        final Object result = mViewItems.get(position);
        return result;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids come from each item's viewable key; getItemId returns -1 for items without a
        // viewable.
        return true;
    }

    @Override
    public long getItemId(int position)
    {
        final UserViewable viewable = mViewItems.get(position).getUserViewableItem();
        long result = -1;
        if(viewable != null)
        {
            result = viewable.getKey();
        }
        
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DisplayableItem item = mViewItems.get(position);
        if(convertView != null)
        {
            // The tag is stored under a resource-id key and is set below on every view this method
            // returns, which is how a recycled view is traced to its item.
            Object tag = convertView.getTag(R.string.displayable_item_identity);
            if(tag != null && tag instanceof DisplayableItem)
            {
                DisplayableItem lastItem = (DisplayableItem)tag;
                if(lastItem == item && item.isViewValid(convertView))
                {
                    // The recycled view already shows this item and is still
                    // valid, so it can be reused as is.
                    return convertView;
                }
            }
        }
    
        // Otherwise let the item build (or refresh) its view.
        View result = item.getView(position, convertView, parent);
        result.setTag(R.string.displayable_item_identity, item);
        // The item is told which view now shows it, after the identity tag is set.
        item.setLastView(result);
        
        return result;
    }

    @Override
    public int getItemViewType(int position)
    {
        return mViewTypeIndexByPosition.get(position).intValue();
    }

    @Override
    public int getViewTypeCount()
    {
        int result = mViewTypeToIndex.size();
        // A list view needs at least one view type, so 1 is reported before any item has been
        // added.
        if(result == 0)
        {
            result = 1;
        }
        
        return result;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return mAreAllItemsEnabled;
    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean result = true;
        try
        {
            // A position out of range throws IndexOutOfBoundsException; it is logged at debug
            // level and rethrown unchanged.
            result = mEnabledByPosition.get(position).booleanValue();
        }
        catch(RuntimeException e)
        {
            log.debug("isEnabled exception", e);
            throw e;
        }

        return result;
    }
}
