/*
 * Sets up the listrow_08 template: an icon, a title and two plain text fields, one on each side of
 * the row. The class is abstract and defines no getView here; its constructor only fills the
 * inherited mLayoutId and mTagId fields with this template's layout and tag key. The public
 * ViewHolder looks up the four views once, and its setters bind each one.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * The listrow_08 template.
 * This template represents a row with icon on the left, title in the middle, text/details on the
 * left, text on the right.
 */
public abstract class ListRow08TemplateItem extends ListRowTemplateItem {
  public static final String TEMPLATE_TYPE = "listrow_08";
  

  public ListRow08TemplateItem(Page page, Item item) {
    super(page, item);
    // Assigned after the super call, so once construction ends they hold this template's ids.
    mLayoutId = R.layout.vizd_listrow_08;
    mTagId = R.string.listrow_08_template_item_view_holder;
  }

  /**
   * view holder
   */
  public static class ViewHolder {
    ImageView mImageView;
    TextView mTitleView;
    TextView mLeftInfoTextView;
    TextView mRightInfoTextView;
    
    public ViewHolder(View row) {
      mImageView = (ImageView) row.findViewById(R.id.row_icon);
      mTitleView = (TextView) row.findViewById(R.id.text_title);
      // The left info text uses the description view id of the layout.
      mLeftInfoTextView = (TextView) row.findViewById(R.id.text_description);
      mRightInfoTextView = (TextView) row.findViewById(R.id.right_info);
    }

    /**
     * With no image nothing is changed, so the view keeps the drawable it already had.
     */
    public void setIcon(Item item) {
      if (mImageView != null) {
        Image image = item.getImage();
        if (image != null) {
          // The URL tag records which image the view is now showing.
          mImageView.setTag(image.getImageUrl());
          Bitmap bitmap = image.getBitmap();
          if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.setContentDescription("\u00A0");

          } else {
            // The image has no decoded bitmap yet, so PageItem.loadBitmap handles it with
            // ic_default as the fallback.
            PageItem.loadBitmap(mImageView, image, R.drawable.ic_default);
            mImageView.setContentDescription("\u00A0");
          }
        }
      }
    }

    public void setTitle(Item item) {
      if (mTitleView != null) {
        mTitleView.setText(item.getTitle());
      }
    }

    /**
     * Takes a plain string, not HTML; null clears the field so a recycled row loses its old text.
     */
    public void setLeftInfo(String text) {
      if (mLeftInfoTextView != null) {
        if (text != null) {
          mLeftInfoTextView.setText(text);
        } else {
          mLeftInfoTextView.setText("");
        }
      }
    }

    /**
     * Same handling as setLeftInfo, for the view on the right.
     */
    public void setRightInfo(String text) {
      if (mRightInfoTextView != null) {
        if (text != null) {
          mRightInfoTextView.setText(text);
        } else {
          mRightInfoTextView.setText("");
        }
      }
    }
  }

}
