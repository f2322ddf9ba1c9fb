/*
 * Shows one list row with an icon, a title and a text for a parsed item, and runs the item's
 * action when the row is tapped. CoreZone registers the nested factory under ITEM_TYPE, so the
 * parser builds one of these for each item of that type. getView inflates or reuses a row and
 * hands it to a ViewHolder, which binds the item and attaches the click listener. Each row is
 * tagged with its holder, and the holder's click target with its action params, so a recycled row
 * is rebound rather than rebuilt.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class CustomListItem extends BannerItem {

    public static final String ITEM_TYPE = "ent_list_item";

    /**
     * The layout id also serves as the view type, so an adapter that groups rows by view type
     * hands back only rows of this layout.
     */
    private static int LAYOUT_ID = R.layout.custom_list_item;

    public CustomListItem(Page page, Item item) {
        super(page, item);

        setLayoutId(LAYOUT_ID);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle preferences) {

        super.onCreate(context, preferences);
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Background setup runs only when a row is first inflated, so a recycled row keeps the
        // background it was given then.
        if (convertView == null) {
            PageActivity context = getContext();
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(LAYOUT_ID, null);

            Item item = getItem();
            // Putting the literal first means a null action gets the selector background instead
            // of throwing.
            if (!"none".equals(item.getAction())) {
                convertView.setBackgroundResource(R.drawable.item_background_selector);
            }

            determineBackgroundOverride(convertView);

            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled view without a holder gets a new one
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
        }

        holder.populateFrom(this, position);

        return convertView;
    }

    static class ViewHolder {
        private ImageView mImageView = null;
        private TextView mFeatureTitle = null;
        private TextView mFeatureText = null;
        private View mFeatureRow = null;
        private int mPosition = 0;

        // Prevents callers from creating this object without a
        // parent view
        ViewHolder(View view) {
            view.setTag(this);

            mFeatureRow = view.findViewById(R.id.feature_item_row);
            mImageView = (ImageView)view.findViewById(R.id.feature_icon);
            mFeatureTitle = (TextView)view.findViewById(R.id.feature_title);
            mFeatureText = (TextView)view.findViewById(R.id.feature_text);
        }

        PageItem mPageItem;
        void populateFrom(PageItem item, int position) {
            mPageItem = item;
            mPosition = position;

            Image image = item.getItem().getImage();

            // The old bitmap is cleared first so that a recycled row does not show the previous
            // item's icon while the new one loads.
            mImageView.setImageBitmap(null);

            Params actionParams = item.createActionParams();

            // Load icon image
            if (image != null) {
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                    // When no bitmap is cached, the image URL is stored on the params and the load
                    // is started with the default list drawable passed in.
                    actionParams.setImageTag(image.getImageUrl());
                    PageItem.loadBitmap(mImageView, image, R.drawable.ent_list_default);
                }
            } else {
                // Set blank feature image
                Drawable default_drawable = item.getContext().getResources().getDrawable(R.drawable.ent_list_default);
                mImageView.setImageDrawable(default_drawable);
            }

            // Prepare a click listener that will handle the click
            mFeatureRow.setTag(actionParams);
            // When tapped, the listener reads the params from the row's tag and the item and
            // position from the holder. After a row is rebound, it therefore reports and acts on
            // the latest item bound.
            mFeatureRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Params actionParams = (Params) view.getTag();
                    // A row with no params tag does nothing: no click is reported and no action
                    // runs.
                    if (actionParams != null) {
                        mPageItem.getContext().reportItemClicked(mPosition, mPageItem.getItem(), mPageItem.getItem().getUri());
                        Action.instance().doAction(view.getContext(), actionParams);
                    }
                }
            });
            mFeatureTitle.setText(item.getItem().getTitle());
            mFeatureText.setText(item.getItem().getText());
        }
    }

    public static class Factory extends PageItemFactory {
        /**
         * Create a CustomListItem and add to the list of page items.
         * @param page The parent page.
         * @param item The item that has been parsed.
         * @param pageItems The container of PageItems.
         * @param intent Any extras that weren't reserved for the application.
         */
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer pageItems, Intent intent) {
            pageItems.addPageItem(page, item, new CustomListItem(page, item));
        }
    }
}
