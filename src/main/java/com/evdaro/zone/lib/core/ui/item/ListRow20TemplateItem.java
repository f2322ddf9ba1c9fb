/*
 * Renders an icon-and-title list row on the vizd_listrow_20 layout, binding the icon from the
 * item's Image and the title from the item's title. Unlike the other row templates here, its
 * ViewHolder is public. It adds overloads that set the title from a string and the icon from a
 * Drawable or a resource id, so code outside getView can fill a row without an Item. getView
 * follows the shared pattern: reuse or build the holder, store it under TAG_ID, send clicks to
 * this item, then set the icon and the title.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class ListRow20TemplateItem extends ListRowTemplateItem {
    public static final String TEMPLATE_TYPE = "listrow_20";

    private static final int LAYOUT_ID = R.layout.vizd_listrow_20;
    private static final int TAG_ID = R.string.listrow_20_template_item_view_holder;

        public ListRow20TemplateItem(Page page, Item item) {
        super(page, item);

        mLayoutId = LAYOUT_ID;
        mTagId = TAG_ID;
    }

    public ViewHolder getViewHolderInstance(View row) {
        return new ViewHolder(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final PageActivity context = (PageActivity) parent.getContext();
        // No initial value is needed, because both branches below assign holder.
        ViewHolder holder;
        Item item = getItem();

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(LAYOUT_ID, null);
            holder = getViewHolderInstance(row);
        } else {
            holder = (ViewHolder) row.getTag(getTagId());
            if (holder == null) {
                holder = getViewHolderInstance(row);
            }
        }

        row.setTag(getTagId(), holder);
        row.setOnClickListener(this);

        holder.setIcon(item);
        holder.setTitle(item);

        return row;
    }

    public static class ViewHolder {
        ImageView mIcon;
        TextView mTitle;

        public ViewHolder(View row) {
            mIcon = (ImageView) row.findViewById(R.id.row_icon);
            mTitle = (TextView) row.findViewById(R.id.text_title);
        }

        public void setIcon(Item item) {
            if (mIcon != null) {
                Image image = item.getImage();
                if (image != null) {
                    mIcon.setTag(image.getImageUrl());
                    Bitmap bitmap = image.getBitmap();
                    // A bitmap the Image already holds is shown directly, with no loading.
                    if (bitmap != null) {
                        mIcon.setImageBitmap(bitmap);
                        mIcon.setContentDescription("\u00A0");
                    } else {
                        PageItem.loadBitmap(mIcon, image, R.drawable.ic_default);
                        mIcon.setContentDescription("\u00A0");
                    }
                } else {
                    // A tag that matches no URL makes a late load for an earlier item count as stale.
                    mIcon.setTag("");
                    mIcon.setImageResource(R.drawable.ic_default);
                }
            }
        }

        public void setTitle(Item item) {
            if (mTitle != null) {
                mTitle.setText(item.getTitle());
            }
        }

		/**
		 * Sets arbitrary text without an Item; like setTitle(Item), it does nothing when the row
		 * has no text_title view.
		 */
		public void setTitle(String string) {
			if (mTitle != null) {
                mTitle.setText(string);
            }
		}

		/**
		 * Both icon overloads need a layout that contains row_icon, since mIcon is used here
		 * without a null check. The icon's tag is left as it was.
		 */
		public void setIcon(Drawable installed) {
			mIcon.setImageDrawable(installed);
		}

		public void setIcon(int resId) {
			mIcon.setImageResource(resId);
		}

    }

}
