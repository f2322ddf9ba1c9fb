/*
 * Renders a banner page item as a single image row in a list. When sub items are stored under the
 * key taken from the item's first template, each bind shows one of them, picked by
 * Utils.randomizeItem from the vector size; otherwise the item's own image is shown. ViewHolder is
 * kept in the row's tag, and populateFrom chooses the shown item, sets or loads its bitmap, and
 * attaches a click handler carrying action params unless that item's action is "none". With no
 * image, the row shows the default ad drawable and does nothing on click.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

import org.apache.log4j.Logger;

public class AdBannerItem extends BannerItem {
    static private Logger log = Logger.getLogger(AdBannerItem.class);
    public static final String ITEM_TYPE = "ent_ad_banner";
    /**
     * The layout id also serves as the view type from getViewType, so rows are recycled only into
     * other rows inflated from this layout.
     */
    private static int LAYOUT_ID = R.layout.ad_banner_layout;

    public AdBannerItem(Page page, Item item) {
        super(page, item);
        this.setLayoutId(LAYOUT_ID);
    }

    @Override
    public void onCreate(DisplayableActivity pageActivity, Bundle savedInstanceState) {
        super.onCreate(pageActivity, savedInstanceState);
        log.debug(getItem().toString());
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new AdBannerItem(page, item));
        }
    }

    /**
     * Needs getTemplates to have at least one entry; the first template is the key for the
     * sub-item vector.
     */
    private String itemKey() {
        return getTemplates()[0];
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log.debug("getView()");

        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            // Only freshly inflated rows get the background override; recycled rows keep what was
            // applied when they were created.
            determineBackgroundOverride(row);

            holder = new ViewHolder(row);

        } else {
            // A recycled row without a tag gets a new holder, whose constructor stores itself as
            // the tag.
            holder = (ViewHolder) row.getTag();
            if (holder == null)
                holder = new ViewHolder(row);
        }

        holder.populateFrom(this, position);
        return (row);
    }

    /**
     * ab is the sub item being shown, or null when the page item itself is shown; shownItem relies
     * on this.
     */
    static class ViewHolder {
        private AdBannerItem mPageItem = null;
        private int mPosition;
        private BannerSubItem ab = null;
        private Image image;

        private ImageView mImageView = null;
        private Vector<BannerSubItem> biv = null;

        ViewHolder(View row) {
            row.setTag(this);

            mImageView = (ImageView) row.findViewById(R.id.banner_image);
        }

        void populateFrom(AdBannerItem pageItem, int position) {
            this.mPageItem = pageItem;
            mPosition = position;

            // The vector is looked up on every bind, so a change to the sub items shows on the
            // next getView.
            biv = BannerSubItem.getVector(mPageItem.itemKey());

            if(biv != null && biv.size() > 0) {
                Log.e("ad banner vector size", "" + biv.size());
                int rand = Utils.randomizeItem(biv.size());
                Log.e("random sub", "" + rand);
                // The chosen index replaces the list position, so a click reports the sub item's
                // index: a row at position 5 with three sub items and a pick of 1 reports 1.
                mPosition = rand;
                ab = biv.elementAt(rand);
                image = ab.getItem().getImage();
            } else {
                ab = null;
                image = mPageItem.getItem().getImage();
            }

            if (image != null) {
                Bitmap bitmap = image.getBitmap();

                if (bitmap != null) {
                    mPageItem.setImageView(mImageView, bitmap, R.drawable.ad_banner_pressed, false);
                    mImageView.setContentDescription(shownItem().getText());
                } else {
                    Params params;

                    if (ab != null)
                        params = ab.createActionParams();
                    else
                        params = mPageItem.createActionParams();

                    params.setImageTag(image.getImageUrl());

                    // The bitmap is not ready yet, so it is loaded into the view with the pressed
                    // drawable, using the page item and the shown sub item (null if none).
                    PageItem.loadBitmap(mImageView, image, R.drawable.ad_banner_pressed, mPageItem, ab);
                    mImageView.setContentDescription(shownItem().getText());
                }

                if(!"none".equals(shownItem().getAction())) {
                    decorateImageView();
                } else {
                    // Tag and listener are cleared because the holder and view are reused and may
                    // still carry the previous bind's handler.
                    mImageView.setTag(null);
                    mImageView.setOnClickListener(null);
                }
            } else {
                // No image at all: default ad drawable, and any click handling from a previous
                // bind is removed.
                undecorateImageView(mImageView);
            }
        }

        private Item shownItem() {
            return ab != null ? ab.getItem() : mPageItem.getItem();
        }

        private void decorateImageView() {
            if(ab != null)
                mImageView.setTag(ab.createActionParams());
            else
                mImageView.setTag(mPageItem.createActionParams());
            mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Params are read from the view tag at click time, so the most recent bind's
                    // params are used; a null tag makes the click do nothing.
                    Params params = (Params) v.getTag();

                    if (params != null) {
                        // The click is reported before the action runs, with the shown item and
                        // its URI.
                        mPageItem.getContext().reportItemClicked(mPosition, shownItem(), shownItem().getUri());
                        Action.instance().doAction(mPageItem.getContext(), params);
                    }
                }
            });
        }

        private void undecorateImageView(ImageView iv) {
            iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(R.drawable.ent_ad_default));
            iv.setTag(null);
            iv.setOnClickListener(null);
        }
    }
}
