/*
 * Adapter that shows the sub items stored under a CategoryItem's key as a row of image views. The
 * count and every view come from the vector looked up again on each call. Each view uses a cached
 * bitmap when present, otherwise loads it, and falls back to the category's default gallery image
 * when a sub item has no image.
 */
package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

import org.apache.log4j.Logger;

public class CategoryAdapter extends BaseAdapter {
    private CategoryItem mCategoryItem;
    Logger log = Logger.getLogger(CategoryAdapter.class);

    public CategoryAdapter(CategoryItem categoryItem) {
        mCategoryItem = categoryItem;
    }

    @Override
    public int getCount() {
        return BannerSubItem.vectorSize(mCategoryItem.itemKey());
    }

    @Override
    public Object getItem(int position) {
        BannerSubItem result = null;
        Vector<BannerSubItem> biv = BannerSubItem.getVector(mCategoryItem.itemKey());
        // A missing vector gives null; the position is used as is, so one past the vector's size
        // throws from Vector.get.
        if (biv != null)
            result = biv.get(position);

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to ImageView, so the item layout's root must be an
        // ImageView.
        ImageView row = (ImageView) convertView;
        if (row == null) {
            row = (ImageView) mCategoryItem.getContext().getLayoutInflater().inflate(R.layout.disc_category_item, parent, false);
        }

        setImage(row, position);

        return row;
    }

    void setImage(ImageView iv, int position) {
        Vector<BannerSubItem> biv = BannerSubItem.getVector(mCategoryItem.itemKey());
        if (biv != null) {
            // A missing or empty vector leaves the view untouched, so a recycled view keeps
            // whatever image it had.
            if(biv.size() > 0) {
                int pos = getPosition(position);
                BannerSubItem bsi = biv.get(pos);
                Image image = bsi.getItem().getImage();
                if (image != null) {
                    // The tag holds the URL of the image this view is meant to show.
                    iv.setTag(image.getImageUrl());
                    iv.setContentDescription(bsi.getItem().getTitle());
                    Bitmap bitmap = image.getBitmap();
                    if (bitmap != null)
                        iv.setImageBitmap(bitmap);
                    else
                        PageItem.loadBitmap(iv, image, R.drawable.gallery_pressed, mCategoryItem,
                                new int[]{android.R.attr.state_pressed, android.R.attr.state_focused},
                                new int[]{android.R.attr.state_selected});
                } else {
                    // A sub item without an image gets the default gallery drawable with the same
                    // pressed and selected state sets.
                    mCategoryItem.setImageView(iv, R.drawable.ent_gallery_default, R.drawable.gallery_pressed,
                            new int[]{android.R.attr.state_pressed, android.R.attr.state_focused},
                            new int[]{android.R.attr.state_selected});
                }
            }
        }
    }

    private int getPosition(int position) {
        // positions past the end of the vector wrap around to index 0
        int pos = position;

        // Only called from setImage after a non-empty check, so the modulus is never zero; with
        // four sub items, position 6 maps to 2 and position 3 stays 3.
        if (position >= BannerSubItem.vectorSize(mCategoryItem.itemKey()))
            pos = position % BannerSubItem.vectorSize(mCategoryItem.itemKey());

        return pos;
    }
}
