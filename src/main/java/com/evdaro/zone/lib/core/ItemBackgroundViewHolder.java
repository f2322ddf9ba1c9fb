package com.evdaro.zone.lib.core;

import android.view.View;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Item;

public class ItemBackgroundViewHolder {
    View mRow;
    private boolean isDisabled = false;

    public ItemBackgroundViewHolder(View row) {
        super();
        mRow = row;
    }

    public View getRow() {
        return mRow;
    }

    /**
     * @param disabled Can be called repeatedly
     */
    public void setDisabled(boolean disabled) {
        // The background changes only on a state transition, so repeated calls with the same value
        // do nothing. A re-enabled row gets the rows' usual background back.
        if (disabled != isDisabled) {
            this.isDisabled = disabled;
            mRow.setBackgroundResource(disabled ? R.drawable.disabled_item_background : R.drawable.item_background_selector);
        }
    }

    /**
     * Same transition check as above, but the given resource is applied whichever way the state
     * flips.
     */
    public void setDisabled(boolean disabled, int color) {
        if (disabled != isDisabled) {
            this.isDisabled = disabled;
            mRow.setBackgroundResource(color);
        }
    }

    public void setDisabled(Item item) {
        // An item counts as disabled when it is null, its action is empty, or its action is the
        // literal string "null".
        setDisabled(item == null || Util.isEmptyString(item.getAction()) || "null".equals(item.getAction()));
    }
}
