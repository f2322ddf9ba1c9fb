package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.UserViewable;

/**
 * List row showing one notification's title, text and optional icon.
 */
public class NotificationItem extends DisplayableItem {

    // Keep a reference to the notification item
    private Notification mNotification = null;
    private DisplayableActivity mContext = null;

    public NotificationItem(Notification notification) {
        super();
        this.mNotification = notification;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        this.mContext = context;
        // The item adds itself to the activity's view once it is created.
        context.addToView(this);
    }

    @Override
    public UserViewable getUserViewableItem() {
        return mNotification;
    }

    public Notification getNotification() {
        return mNotification;
    }

    @Override
    public int getViewType() {
        return R.layout.notification_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without a parent, so the list attaches it later.
            view = inflater.inflate(R.layout.notification_item, null);
        }
        else {
            /**
             * Need to remove the highlighted state because we are reusing the same view and the
             * highlighted state may not have changed from the previous usage.
             */
            removeHighlighting(view);
        }

        setText(view, R.id.feature_title, mNotification.getTitle());
        setText(view, R.id.feature_text, mNotification.getText());

        // Highlighting is applied after the earlier removal, so a recycled view shows only this
        // notification's state.
        if (mNotification.isHighlighted()) {
            doHighLighting(view);
        }

        ImageView img = (ImageView)view.findViewById(R.id.feature_icon);
        if (img != null) {
            {
                Image image = mNotification.getImage();
                Bitmap bitmap = (image != null ? image.getBitmap() : null);
                // Hides the icon when there is no image or no bitmap.
                if (bitmap == null) {
                    // Don't show empty bitmaps
                    img.setVisibility(View.GONE);
                }
                else {
                    img.setImageBitmap(bitmap);
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    private void setText(View view, int textViewId, String text) {
        TextView tv = (TextView)view.findViewById(textViewId);
        if (tv != null) {
            // Empty or null text hides the TextView; it is made visible again when reused with
            // text.
            if (Util.isNonEmptyString(text)) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
            else {
                // Don't show empty text
                tv.setVisibility(View.GONE);
            }
        }
    }

}
