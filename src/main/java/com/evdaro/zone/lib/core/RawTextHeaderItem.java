/*
 * A non-clickable list header that shows fixed text. On creation it adds itself to its activity.
 * When asked for a view, it reuses the recycled row or inflates the header layout, sets the text
 * and applies the shared header style.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.style.TextViewStyle;

public class RawTextHeaderItem extends DisplayableItem {

    private static TextViewStyle sTextViewStyle = new TextViewStyle("header_item");
    private final DisplayableActivity mContext;
    private final String mText;

    public RawTextHeaderItem(DisplayableActivity context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public boolean isEnabled() {
        // Returning false makes the list treat this row as not selectable.
        return false;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle state) {
        super.onCreate(context, state);
        context.addToView(this);
    }

    @Override
    public int getViewType() {
        return R.layout.header_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;

        // A recycled row is reused as is; inflating with attachToRoot false takes layout params
        // from the parent without adding the view to it.
        if (result == null) {
            result = mContext.getLayoutInflater().inflate(R.layout.header_item, parent, false);
        }
        TextView text = (TextView) result.findViewById(R.id.header_title);
        text.setText(mText);
        sTextViewStyle.apply(text);
        return result;
    }

    @Override
    public UserViewable getUserViewableItem() {
        // No user-viewable data lies behind this header row.
        return null;
    }

}
