/*
 * Supplies a dot icon resource per page index and the page count.
 */
package com.evdaro.zone.lib.entertainment;

public interface SwipeableDotsPagerAdapter {
    public int getIconResId(int index);
    public int getCount();
}
