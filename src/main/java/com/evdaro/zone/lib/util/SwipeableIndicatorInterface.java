package com.evdaro.zone.lib.util;

import android.support.v4.view.ViewPager;

/**
 * An indicator has to receive page-change events. That is why it extends OnPageChangeListener as
 * well as being bound to a pager.
 */
public interface SwipeableIndicatorInterface extends ViewPager.OnPageChangeListener {
    /**
     * Sets the ViewPager this indicator will be bound to
     * @param view The ViewPager
     */
    public void setViewPager(ViewPager view);

    /**
     * Sets the ViewPager this indicator will be bound to and sets it's initial state
     * @param view The ViewPager
     * @param startingIndex The item in the ViewPager to start on
     */
    public void setViewPager(ViewPager view, int startingIndex);

    /**
     * Notifies this indicator of a {@link android.support.v4.view.PagerAdapter#notifyDataSetChanged()}
     * call with the adapter 
     */
    public void notifyDataSetChanged();

    /**
     * Sets the binding of this indicator and the {@link ViewPager} to the 
     * item at <code>index</code>
     * @param index The index to bind to
     */
    public void setCurrentItem(int index);

    /**
     * Sets ViewPager listener to handle page changes
     * @param listener The OnPageChangeListener to notify of page changes
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
