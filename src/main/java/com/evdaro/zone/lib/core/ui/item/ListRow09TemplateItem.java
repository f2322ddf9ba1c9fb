/*
 * Builds list rows with an icon, a title, an HTML description, a price and a star rating, reusing
 * a holder tagged on recycled rows. getView makes or recovers the row, makes this item its click
 * listener and binds each field; a row whose action is "none" gets a transparent background. The
 * price slot depends on isInstalled, which treats the item's URI as an Android package name, asks
 * the PackageManager once and caches the answer on the instance. The rating comes from the item's
 * stored rating halved into stars and is hidden when there is none. onCreate registers the item in
 * the activity lifecycle so onResume can refresh its row.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

/**
 * The listrow_09 template.
 * This template represents a row with icon on the left, title/rating/text in the middle, and price
 * on the right.
 */
public class ListRow09TemplateItem extends FeatureItem {

  public static final String TEMPLATE_TYPE = "listrow_09";

  private static Logger log = Logger.getLogger(ListRow09TemplateItem.class);

  private static int LAYOUT_ID = R.layout.vizd_listrow_09;

  private static int TAG_ID = R.string.listrow_09_template_item_view_holder;

  /**
   * Null means not yet checked; isInstalled sets it on first call and keeps it for this instance.
   */
  private Boolean mIsInstalled = null;

  public ListRow09TemplateItem(Page page, Item item) {
    super(page, item);
  }

  @Override
  public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    super.onCreate(context, savedInstanceState);
    context.addToLifecycle(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinding on resume redraws the row with the item's current values.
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
      // A recycled row made by another template has no holder under this key, so one is created
      // below.
      holder = (ViewHolder) row.getTag(getTagId());
      if (holder == null) {
        holder = getViewHolderInstance(row);
      }
    }

    row.setTag(getTagId(), holder);

    // Set on each bind because recycled rows move between items.
    row.setOnClickListener(this);

    holder.setIcon(item);
    holder.setTitle(item);
    holder.setText(item);
    // isInstalled runs during binding; only its first call queries the PackageManager.
    holder.setPrice(item, this.isInstalled());
    holder.setRating(item);

    // equals is called on the action, so it must be non-null; only "none" changes the background.
    if (item.getAction().equals("none")) {
      holder.mRelativeLayout.setBackgroundResource(R.drawable.transparent);
    }

    return row;
  }

  @Override
  public boolean isInstalled() {
    // Cached after the first lookup, so a package installed or removed later does not change this
    // instance's answer.
    if (mIsInstalled == null) {
      // Set to false before the lookup, so any exception thrown below leaves the result false.
      mIsInstalled = false;

      try {
        PackageManager mgr = this.getContext().getPackageManager();

        Item item = this.getItem();
        // getPackageInfo throws when no installed package has this name, so reaching the next line
        // means the package exists.
        mgr.getPackageInfo(item.getUri(), 0);

        mIsInstalled = true;
      } catch (Exception ignore) {
        // package not found: treated as not installed
      }
    }
    
    return mIsInstalled;
  }

  /**
   * view holder
   */
  protected static class ViewHolder {
    RatingBar rating;
    TextView title;
    TextView text;
    TextView price;

    ImageView icon;
    RelativeLayout mRelativeLayout;

    ViewHolder(View row) {
      this.icon = (ImageView) row.findViewById(R.id.row_icon);
      this.rating = (RatingBar) row.findViewById(R.id.rating);
      this.title = (TextView) row.findViewById(R.id.text_title);
      this.text = (TextView) row.findViewById(R.id.text_description);
      this.price = (TextView) row.findViewById(R.id.price);
      this.mRelativeLayout = (RelativeLayout) row.findViewById(R.id.vizd_listrow09_layout);
    }

    void setIcon(Item item) {
      if (icon != null) {
        Image image = item.getImage();
        if (image != null) {
          // The URL tag records which image the view now belongs to.
          icon.setTag(image.getImageUrl());
          Bitmap bitmap = image.getBitmap();
          if (bitmap != null) {
            icon.setImageBitmap(bitmap);
            icon.setContentDescription("\u00A0");

          } else {
            // No decoded bitmap is held yet, so PageItem.loadBitmap fills the view, with
            // ic_default as the fallback.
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
      if (text != null) {
        String decodedText = item.getText();
        if (decodedText != null) {
          // The description is read as HTML so markup renders styled; null clears it.
          text.setText(Html.fromHtml(decodedText));
        } else {
          text.setText("");
        }
      }
    }

    void setPrice(Item item, boolean isInstalled) {
      if (price != null) {
        // Made visible before the branches, since a row recycled from one with no cost may have
        // been hidden.
        price.setVisibility(View.VISIBLE);
        if (isInstalled) {
          // An installed app shows a fixed string resource instead of its cost.
          price.setText(R.string.feature_app_installed);
          // don't adjust text styling since "installed"
        } else {
          String cost = item.getCost();
          if (cost != null) {
            price.setText(cost);

            // sync text styling with list item
            sTextStyle.apply(price);
          } else {
            // INVISIBLE keeps the price slot's space. The view is made visible again above when a
            // recycled row later gets a cost or is installed.
            price.setVisibility(View.INVISIBLE);
          }
        }
      }
    }

    void setRating(Item item) {
      if (rating != null) {
        // A negative value marks "no rating" and makes the bar hidden below.
        float ratingNum = -1.0f;

        Integer originalRating = item.getRating();
        if (originalRating != null) {
          // The stored rating is halved into stars: 7 gives 3.5 and 10 gives 5.0; a negative
          // stored value such as -2 gives -1.0 and hides the bar.
          ratingNum = originalRating.intValue() * 1.0f / 2;
        }
        if (ratingNum < 0) {
          rating.setVisibility(View.INVISIBLE);
        } else {
          rating.setVisibility(View.VISIBLE);
          rating.setRating(ratingNum);
          // The spoken description comes from the item, built with this view's resources.
          rating.setContentDescription(item.getRatingDesc(rating.getResources()));
        }
      }
    }
  }
}
