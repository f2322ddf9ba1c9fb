package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.evdaro.zone.lib.core.androidex.ZoneRefreshView;
import com.evdaro.zone.lib.util.Utils;

/**
 * Provides abstract implementation for pages whose items are shown through an adapter-owning view group.
 *
 */
public abstract class AdapterPageActivity extends PageActivity implements ZoneRefreshView.RefreshListener {


    /** Interface for view group elements that can own an adapter and provide adapter services */
    public interface AdapterOwner {

        /**
         * @return True if the view group has an adapter
         */
        public boolean hasAdapter();

        /**
         * Sets the adapter for this view group to be managed.
         * @param adapter The adapter to use
         */
        public void setAdapter(final Adapter adapter);
    }

    /* ==================================
     * Instance Fields and Methods.
     */

    /** The view group that contains the items that make up this page. */
    protected ViewGroup mViewGroup = null;

    /** The adapter holding the items that back mViewGroup. */
    protected DisplayableItemListAdapter mListAdapter = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this.getLayoutId());
        mViewGroup = (ViewGroup) findViewById(getAdapterViewId());

        // The views have to be found before the content refresh runs, because refreshView uses
        // mViewGroup.
        refreshContent(false, savedInstanceState);
    }

    @Override
    public void updateItemView(final DisplayableItem item) {
        item.invalidateView();
        // The adapter index is used directly as the child index. This only lines up when the view
        // group has one child per adapter item starting at position 0.
        int itemIndex = mListAdapter.getIndexOf(item);

        int relativeIndex = itemIndex;
        if (itemIndex >= 0 && relativeIndex >= 0) {
            View v = mViewGroup.getChildAt(relativeIndex);
            if (v != null) {
                item.updateView(itemIndex, v, mViewGroup);
                v.setTag(R.string.displayable_item_identity, item);
                item.setLastView(v);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addToView(final DisplayableItem item) {
        // Items are added only on Zone 5 and never for type feature. The item must have a
        // UserViewable, or this throws before mListAdapter is used.
        if ((mListAdapter != null) && Utils.isZone5Sprint() && !"feature".equals(item.getUserViewableItem().getType())) {
            mListAdapter.addToView(item);
        }
    }

    @Override
    public int getCurrentPosition(final DisplayableItem targetItem) {
        // Returns a negative value when the item is not in the adapter; this throws if it is
        // called before clearView has made an adapter.
        int index = mListAdapter.getIndexOf(targetItem);
        return index;
    }

    @Override
    protected void addItem(final DisplayableItem yourItem) {
        // Just add the item to the page.
        super.addItem(yourItem);
    }

    @Override
    protected void refreshView() {
        // mViewGroup is not guaranteed to be an AdapterOwner, so it is checked before the cast.
        if (viewGroupIsAdapterOwner()) {
            ((AdapterOwner) mViewGroup).setAdapter(mListAdapter);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void clearView() {
        if (mListAdapter != null) {
            // Old observers are told the data is gone before it is cleared; a new adapter then
            // replaces the old one, so the view group must be handed the new adapter again by
            // refreshView.
            mListAdapter.notifyDataSetInvalidated();
            mListAdapter.clear();
        }
        mListAdapter = new DisplayableItemListAdapter();
    }

    /** {@inheritDoc} */
    public void onZoneRefresh() {
        // Saved state is dropped so a pull-to-refresh reloads the content instead of restoring it.
        clearStateHolder();
        refreshContent(true, null);
    }

    /**
     * Returns true if the <code>mViewGroup</code> defined for this page implements
     * {@link AdapterPageActivity.AdapterOwner} indicating you can pass an {@link android.widget.Adapter} reference
     * to it.
     * @return True if <code>mViewGroup</code> is an adapter owner.
     */
    protected boolean viewGroupIsAdapterOwner() {
        boolean result = false;

        if (mViewGroup != null) {
            // Inspect the interfaces directly implemented by the view group's class
            // and look for AdapterOwner to indicate we can call setAdapter.
            for (final Class<?> t : mViewGroup.getClass().getInterfaces()) {
                if (t.equals(AdapterOwner.class)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /* ================================
     * Abstract methods
     */

    /**
     * Per the title, returns the layout id to use.
     * @return Layout id
     */
    abstract protected int getLayoutId();

    /**
     * Returns the view ID as defined in the layout xml for the element that will act as the
     * owner for the adapter, via mViewGroup field.
     * @return The view ID.
     */
    abstract protected int getAdapterViewId();
}
