/*
 * Fills a two-tile banner row: the left ImageView shows the item's own image and the right one the
 * images of the banner sub items found under the first template element. getView reuses the
 * ViewHolder stored as the row tag and repopulates it on every call. addImage shows a cached
 * bitmap or starts PageItem.loadBitmap and stores the clickable PageItem as the tile's tag; a
 * click reports it and runs its action. A tile without an image gets a default drawable and no
 * click target.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TwoByOneBannerItem extends BannerItem {
    public static final String ITEM_TYPE = "ent_two_by_one_banner";
    private static Logger log = Logger.getLogger(TwoByOneBannerItem.class);
    private static final String TAG="TwoByOneBannerItem";

    private static int LAYOUT_ID = R.layout.twobyone_banner_layout;

    public TwoByOneBannerItem(Page page, Item item) {
        super(page, item);
        setLayoutId(LAYOUT_ID);
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);

    }
    
    private String itemKey() {
        return getTemplates()[0];
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        log.debug("getView()");

        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            LayoutInflater inflater = getContext().getLayoutInflater();
            row = inflater.inflate(LAYOUT_ID, null);

            holder = new ViewHolder(row);
        }
        else {
            // A recycled row normally carries its holder as its tag; if not, a new holder is
            // built, which also tags the row.
            holder = (ViewHolder) row.getTag();
            if (holder == null)
                holder = new ViewHolder(row);
        }

        // Repopulates on every call, because a recycled row may still show another item's images.
        holder.populateFrom(this, position);

        return row;
    }

    static class ViewHolder {
        private TwoByOneBannerItem mPageItem = null;
        private ImageView mLeftSquare = null;
        private ImageView mRightSquare = null;
        private int mPosition = -1;

        /**
         * The row tag holds the holder, while addImage tags the two ImageViews with their
         * PageItems, so the tags do not clash.
         */
        ViewHolder(View row) {

            // associate view holder with the view itself
            row.setTag(this);

            // plug in views
            mLeftSquare = (ImageView) row.findViewById(R.id.twobyone_left_square);
            mRightSquare = (ImageView) row.findViewById(R.id.twobyone_right_square);
        }

        void populateFrom(TwoByOneBannerItem pageItem, int position) {
            mPageItem = pageItem;
            mPosition = position;

            Image image = pageItem.getItem().getImage();
            addImage(pageItem, mLeftSquare, image);
            mLeftSquare.setContentDescription(mPageItem.getItem().getTitle());
            // Every sub item is drawn into the same right tile in turn, so the last element of the
            // vector is what remains shown and clicked; with three sub items only the third stays.
            Vector<BannerSubItem> biv = BannerSubItem.getVector(pageItem.itemKey());
            if (biv != null) {
                Iterator<BannerSubItem> iter = biv.iterator();
                while (iter.hasNext()) {
                    BannerSubItem bsi = iter.next();
                    image = bsi.getItem().getImage();
                    addImage(bsi, mRightSquare, image);
                    mRightSquare.setContentDescription(bsi.getItem().getTitle());
                }
            }
        }

        /**
         * pi decides what a click on the tile does; mPageItem, set by populateFrom beforehand,
         * supplies the image loading and the context.
         */
        void addImage(PageItem pi, ImageView view, Image image) {
            if (image != null) {
                // Use the cached bitmap if there is one
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null) {
                    mPageItem.setImageView(view, bitmap, R.drawable.twobyone_banner_pressed,true);
                }
                else {
                    // Before loading, pi is tagged with the image URL, and the holder's item is
                    // passed as owner of the load.
                    pi.setImageTag(image.getImageUrl());
                    PageItem.loadBitmap(view, image, R.drawable.twobyone_banner_pressed, mPageItem, true);
                }

                // The listener reads the PageItem back from the tag, so a later setTag on this
                // view changes the click target.
                view.setTag(pi);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PageItem pageItem = (PageItem) v.getTag();
                        if (pageItem != null) {
                            // The click is reported with the row position kept from the last
                            // populateFrom.
                            mPageItem.getContext().reportItemClicked(mPosition, pageItem.getItem(), pageItem.getItem().getUri());
                            Action.instance().doAction(v.getContext(), pageItem.createActionParams());
                        }
                    }
                });
            }
            else
            {
            	undecorateImageView(view);
            }
        }
        
        private void undecorateImageView(ImageView iv){
            // Default two-by-one drawable; clearing tag and listener leaves no click target from
            // an earlier item.
            iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(R.drawable.ent_2x1_default));
            iv.setTag(null);
            iv.setOnClickListener(null);
            
        }
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // Creates a new TwoByOneBannerItem per page and item and adds it to the container.
            container.addPageItem(page, item, new TwoByOneBannerItem(page, item));
        }
    }
}
