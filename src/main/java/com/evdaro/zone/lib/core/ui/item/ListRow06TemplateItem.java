/*
 * Builds list rows with an icon on the left, a title and an HTML description, reusing a holder
 * tagged on recycled rows. getView makes a row or recovers its holder, sets this item as the click
 * listener, then fills icon, title and text; a row whose action is "none" gets a transparent
 * background. The icon comes from a bitmap already held by the item's image, from
 * PageItem.loadBitmap when none is held yet, or from ic_default when the item has no image.
 * onCreate registers the item in the activity lifecycle so onResume can have the activity rebind
 * this row.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * The listrow_06 template.
 * This template represents a row with icon on the left, text/description in the middle, and noicon on 
 * the right.
 */
public class ListRow06TemplateItem extends FeatureItem {

  public static final String TEMPLATE_TYPE = "listrow_06";

  private static int LAYOUT_ID = R.layout.vizd_listrow_06;

  private static int TAG_ID = R.string.listrow_06_template_item_view_holder;

  public ListRow06TemplateItem(Page page, Item item) {
    super(page, item);
  }

  @Override
  public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    super.onCreate(context, savedInstanceState);
    // Without this registration the onResume below would not run for this item.
    context.addToLifecycle(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinds the row on resume so any change to the item while paused is shown.
    getContext().updateItemView(this);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public int getViewType() {
    return LAYOUT_ID;
  }

  public int getTagId() {
    return TAG_ID;
  }

  public ViewHolder getViewHolderInstance(View row) {
    return new ViewHolder(row);
  }

  @Override
  protected View inflateRow() {
    return getContext().getLayoutInflater().inflate(getViewType(), null);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    PageActivity context = (PageActivity) parent.getContext();
    Item item = getItem();
    ViewHolder holder;

    if (row == null) {
      row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
      holder = getViewHolderInstance(row);
    } else {
      // A recycled row from another template has no holder under this key and gets a fresh one
      // below.
      holder = (ViewHolder) row.getTag(getTagId());
      if (holder == null) {
        holder = getViewHolderInstance(row);
      }
    }

    // Kept on the row so the next reuse skips the findViewById lookups in the holder constructor.
    row.setTag(getTagId(), holder);

    // This item receives the row's clicks; reassigned on each bind because rows are recycled
    // between items.
    row.setOnClickListener(this);

    holder.setIcon(item);
    holder.setTitle(item);
    holder.setText(item);

    // A non-null action is required here, since equals is called on it; only "none" changes the
    // background.
    if (item.getAction().equals("none")) {
      holder.mRelativeLayout.setBackgroundResource(R.drawable.transparent);
    }

    return row;
  }

  /**
   * view holder
   */
  protected static class ViewHolder {
    TextView title;
    TextView desc;

    ImageView icon;
    RelativeLayout mRelativeLayout;

    protected ViewHolder(View row) {
      this.icon = (ImageView) row.findViewById(R.id.row_icon);
      this.title = (TextView) row.findViewById(R.id.text_title);
      this.desc = (TextView) row.findViewById(R.id.text_description);
      // The layout's root id differs per template, so each holder looks up its own layout id.
      this.mRelativeLayout = (RelativeLayout) row.findViewById(R.id.vizd_listrow06_layout);
    }

    /**
     * Protected, so code in this package and subclasses of the holder can rebind the icon alone.
     */
    protected void setIcon(Item item) {
      if (icon != null) {
        // With no image the icon is cleared, so a recycled row does not show an earlier item's
        // icon.
        Image image = item.getImage();
        if (image != null) {
          // The URL stored as the tag marks which image this view now belongs to.
          icon.setTag(image.getImageUrl());
          Bitmap bitmap = image.getBitmap();
          if (bitmap != null) {
            icon.setImageBitmap(bitmap);
            icon.setContentDescription("\u00A0");

          } else {
            // No bitmap is held by the image yet, so PageItem.loadBitmap is used, with ic_default
            // as the fallback drawable.
            PageItem.loadBitmap(icon, image, R.drawable.ic_default);

            icon.setContentDescription("\u00A0");
          }
        } else {
          // A tag that matches no URL makes a late load for an earlier item count as stale.
          icon.setTag("");
          icon.setImageResource(R.drawable.ic_default);
        }
      }
    }

    void setTitle(Item item) {
      if (title != null) {
        title.setText(item.getTitle());
      }
    }

    void setText(Item item) {
      if (null != desc) {
        String decodedText = item.getText();
        if (null != decodedText) {
          // Parsed as HTML so markup in the item's text renders styled; a null text clears the
          // field.
          desc.setText(Html.fromHtml(decodedText));
        } else {
          desc.setText("");
        }
      }
    }
  }
}
