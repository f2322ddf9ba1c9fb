/*
 * Builds list rows with a small icon, a title and an HTML description, and maps a state code to
 * one of four small status drawables. getView reuses the holder tagged on a recycled row, makes
 * this item the row's click listener and fills title, text and icon; a row whose action is "none"
 * gets a transparent background. The state behind getState and setState is one static value shared
 * by all instances, starting at INCOMPLETE. getStateResId only maps the code it is given and never
 * reads the stored state. onCreate registers the item in the activity lifecycle so onResume can
 * refresh its row.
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
 * The listrow_04 template.
 * This template represents a row with icon on the left, text/description in the middle, and 
 * no image/icon on the right.
 */
public class ListRow04TemplateItem extends FeatureItem {

  public static final String TEMPLATE_TYPE = "listrow_04";

  private static int LAYOUT_ID = R.layout.vizd_listrow_04;

  private static int TAG_ID = R.string.listrow_04_template_item_view_holder;

  /**
   * Class-wide, so a setState call from any instance changes what every caller of getState sees.
   */
  private static int mState = ListRow04TemplateItem.INCOMPLETE;
  
  /**
   * State codes 0 to 3, the values getStateResId maps to drawables.
   */
  public static final int PASSED = 0;
  public static final int FLAGGED = 1;
  public static final int FAILED = 2;
  public static final int INCOMPLETE = 3;
  
  public ListRow04TemplateItem(Page page, Item item) {
    super(page, item);
  }
  
  public static int getState() {
    return mState;
  }
  
  public static void setState(int state) {
    mState = state;
  }
  
  /**
   * Example: getStateResId(FAILED), that is 2, gives the failed drawable; a code outside 0 to 3,
   * such as 7, takes the default branch and gives the passed drawable, the same as PASSED.
   */
  public static int getStateResId(int state) {
    int resId;
    switch (state) {
    case PASSED:
      resId = R.drawable.and_ic_passed_sm;
      break;
      
    case FLAGGED:
      resId = R.drawable.and_ic_flagged_sm;
      break;
      
    case FAILED:
      resId = R.drawable.and_ic_failed_sm;
      break;

    case INCOMPLETE:
      resId = R.drawable.and_ic_incomplete_sm;
      break;
      
    default:
      resId = R.drawable.and_ic_passed_sm;
      break;
    }
    
    return resId;
  }

  @Override
  public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    super.onCreate(context, savedInstanceState);
    context.addToLifecycle(this);
  }

  @Override
  public void onResume() {
    super.onResume();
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
      // Inflated with a null parent, so the row is not attached here; the list attaches the
      // returned view.
      row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
      holder = getViewHolderInstance(row);
    } else {
      holder = (ViewHolder) row.getTag(getTagId());
      if (holder == null) {
        holder = getViewHolderInstance(row);
      }
    }

    row.setTag(getTagId(), holder);

    // This item handles taps on the row; set on every bind so a recycled row answers for the item
    // it now shows.
    row.setOnClickListener(this);

    holder.setTitle(item);
    holder.setText(item);
    holder.setIcon(item);

    // Requires a non-null action, since equals is called on it; rows with any other action keep
    // the background they already have.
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

    ViewHolder(View row) {
      this.title = (TextView) row.findViewById(R.id.text_title);
      this.desc = (TextView) row.findViewById(R.id.text_description);
      this.icon = (ImageView) row.findViewById(R.id.small_icon);
      this.mRelativeLayout = (RelativeLayout) row.findViewById(R.id.vizd_listrow04_layout);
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
          desc.setText(Html.fromHtml(decodedText));
        } else {
          desc.setText("");
        }
      }
    }

    void setIcon(Item item) {
      if (icon != null) {
        // With no image the icon is cleared, so a recycled row does not keep the previous item's
        // icon.
        Image image = item.getImage();
        if (image != null) {
          // Tagging the view with the image URL ties it to this item's image, which the loading
          // path checks against.
          icon.setTag(image.getImageUrl());
          Bitmap bitmap = image.getBitmap();
          if (bitmap != null) {
            icon.setImageBitmap(bitmap);
            // The content description is a single non-breaking space rather than text taken from
            // the image.
            icon.setContentDescription("\u00A0");

          } else {
            // No decoded bitmap is held yet, so loading goes through PageItem.loadBitmap with
            // ic_default passed as the fallback drawable.
            PageItem.loadBitmap(icon, image, R.drawable.ic_default);

            icon.setContentDescription("\u00A0");
          }
        } else {
          // A tag that matches no URL makes a late load for an earlier item count as stale.
          icon.setTag("");
          // With no image this template shows the passed-state drawable, not ic_default.
          icon.setImageResource(R.drawable.and_ic_passed_sm);
        }
      }
    }
  }
}
