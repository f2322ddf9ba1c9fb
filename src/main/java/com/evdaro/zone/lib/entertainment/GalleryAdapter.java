package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

/**
 * Gallery adapter over the sub-items stored under the banner item's key; position i is the
 * i-th sub-item.
 */
public class GalleryAdapter extends BaseAdapter {
    private final BannerItem mBannerItem;
    private final String mItemKey;

    public GalleryAdapter(GalleryBannerItem galleryBannerItem) {
        this(galleryBannerItem, galleryBannerItem.itemKey());
    }

    GalleryAdapter(BannerItem bannerItem, String itemKey) {
        mBannerItem = bannerItem;
        mItemKey = itemKey;
    }

    @Override
    public int getCount() {
        return BannerSubItem.vectorSize(mItemKey);
    }

    @Override
    public Object getItem(int position) {
        Vector<BannerSubItem> biv = BannerSubItem.getVector(mItemKey);
        return biv == null ? null : biv.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.disc_category_item, parent, false);
        }
        BannerSubItem bsi = (BannerSubItem) getItem(position);
        Image image = bsi == null ? null : bsi.getItem().getImage();
        if (image != null) {
            iv.setTag(image.getImageUrl());
            iv.setContentDescription(bsi.getItem().getTitle());
            Bitmap bitmap = image.getBitmap();
            if (bitmap != null)
                iv.setImageBitmap(bitmap);
            else
                PageItem.loadBitmap(iv, image, R.drawable.gallery_pressed, mBannerItem,
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected});
        } else {
            mBannerItem.setImageView(iv, R.drawable.ent_gallery_default, R.drawable.gallery_pressed,
                    new int[]{android.R.attr.state_pressed, android.R.attr.state_focused},
                    new int[]{android.R.attr.state_selected});
        }
        return iv;
    }
}
