/*
 * Serializable pair of a page string and a long timestamp, both replaceable through setters after
 * construction.
 */
package com.evdaro.zone.lib.core.data;

import java.io.Serializable;

public class ClickItem implements Serializable {

    private String mPage;
    private long mTimestamp;

    public ClickItem(String page, long timestamp) {
        mPage = page;
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        mPage = page;
    }
    
}
