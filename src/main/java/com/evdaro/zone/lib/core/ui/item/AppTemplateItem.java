/*
 * Shows an app row with icon, title, HTML text, a price or installed label and a rating bar. It
 * uses a view holder that is created once per inflated row and stored in the row's tags. getView
 * binds every field on each call, so each setter must clear or hide what an earlier item left on a
 * recycled row. Installation is checked through PackageManager with the item's URI as the package
 * name, and the answer is cached in mIsInstalled for the life of this object.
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
 * App item that shows the price if the app is not installed, or 'installed' if it is
 */
public class AppTemplateItem extends FeatureItem {

    public static final String TEMPLATE_TYPE = "app";
    private static Logger log = Logger.getLogger(AppTemplateItem.class);
    private static int LAYOUT_ID = R.layout.feature_item_app;
    protected static int TAG_ID = R.string.app_template_item_view_holder;

    /**
     * Null means not yet checked. After the first isInstalled call it holds true or false and is
     * not checked again, even when onResume rebinds the row.
     */
    private Boolean mIsInstalled = null;

	/**
	 * 
	 * @param currentPage
	 * @param currentItem
	 */
	public AppTemplateItem(Page currentPage, Item currentItem) {
		super(currentPage, currentItem);
	}

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    	super.onCreate(context, savedInstanceState);
    	// Adds this item to the activity through addToLifecycle, matching the lifecycle listener
    	// methods overridden below.
    	context.addToLifecycle(this);
    }
    /**
     * @see com.evdaro.psdg.android.ui.DisplayableActivity.ActivityLifecycleListener#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume updates the row, but the installed state still comes from the cached
        // value.
        getContext().updateItemView(this);
    }

    /**
     * @see com.evdaro.psdg.android.ui.DisplayableActivity.ActivityLifecycleListener#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	protected View inflateRow() {
		return getContext().getLayoutInflater().inflate(getViewType(), null);
	}

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View row = convertView;
        ViewHolder holder;
        
        PageActivity context = getContext();
        
        Item item = getItem();
        
        if(row == null)
        {
            row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        }
        else
        {
            // If the recycled row carries no holder under TAG_ID, a new holder is built on it,
            // which finds its views and tags the row.
            holder = (ViewHolder)row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        holder.setIcon(item);
        holder.setTitle(item);
        holder.setText(item);
        // isInstalled runs on each bind but queries PackageManager only the first time.
        holder.setPrice(item, isInstalled());
        holder.setRating(item);
        
        return row;
    }

    /**
     * @return a boolean whether this app is installed or not (cached after the first check)
     */
    @Override
    public boolean isInstalled() {
        if (mIsInstalled == null) {
            // Set to false before the lookup, so any exception, such as the package not being
            // found, leaves a cached false rather than null.
            mIsInstalled = false;
            try {
                PackageManager pm = getContext().getPackageManager();
                Item item = getItem();
                // getPackageInfo throws when no package with that name is installed, so reaching
                // the next line means the app is present.
                pm.getPackageInfo(item.getUri(), 0);
                mIsInstalled = true;
            } catch (Exception e) {
                // Not installed
            }
        }
        return mIsInstalled;
    }

    protected static class ViewHolder {
        ImageView icon;
        RatingBar rating;
        TextView title;
        TextView text;
        TextView price;
        View dividerLine;
        View dividerLineBottom;
        ViewHolder(View row) {
            icon = (ImageView) row.findViewById(R.id.feature_icon);
            rating = (RatingBar) row.findViewById(R.id.rating);
            title = (TextView) row.findViewById(R.id.feature_title);
            if (title != null) {
                // Shared styles are applied once, when the holder is created, not on each bind.
                sTitleStyle.apply(title);
            }
            text = (TextView) row.findViewById(R.id.feature_text);
            if (text != null) {
                sTextStyle.apply(text);
            }
            price = (TextView) row.findViewById(R.id.price);
            if (price != null) {
                sTextStyle.apply(price);
            }
            dividerLine = row.findViewById(R.id.divider_line);
            row.setTag(TAG_ID, this);

            dividerLineBottom = row.findViewById(R.id.divider_line_bottom);
            row.setTag(TAG_ID, this);
        }
        void setIcon(Item item) {

            if (icon != null) { // sanity checking
                Image image = item.getImage();
                if (image != null) {
                    icon.setTag(image.getImageUrl());
                    Bitmap bitmap = image.getBitmap();
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                        icon.setContentDescription("\u00a0"); //This should have the value with a NBSP
                    } else {
                        PageItem.loadBitmap(icon, image, R.drawable.ic_default);
                        icon.setContentDescription("\u00a0"); //This should have the value with a NBSP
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

        void showDividerLine(boolean show) {
            if (dividerLine != null) {
                // GONE removes the divider from the layout, unlike the INVISIBLE used for price
                // and rating, which keeps their space.
                dividerLine.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        void showDividerLineBottom(boolean show) {
            if (dividerLineBottom != null) {
                dividerLineBottom.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        void setText(Item item) {

            if (text != null) { // sanity checking
                String decodedText = item.getText();
                if (decodedText != null) {
                    // Item text is parsed as HTML. A null text sets an empty string, so a recycled
                    // row does not keep the previous item's text.
                    text.setText(Html.fromHtml(decodedText));
                } else {
                    text.setText("");
                }
            }
        }
        void setPrice(Item item, boolean isInstalled) {
            if (price != null) { // sanity checking
                // Made visible first because an earlier item on this recycled row may have hidden
                // it.
                price.setVisibility(View.VISIBLE);
                if (isInstalled) {
                    price.setText(R.string.feature_app_installed);
                } else {
                    String cost = item.getCost();
                    if (cost != null) {
                        price.setText(cost);
                        // Only the cost branch reapplies the text style after setting the text.
                        sTextStyle.apply(price);
                    } else {
                        // The price is hidden here and shown again above when a later item on a
                        // recycled row has a cost or is installed.
                        price.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
         void setRating(Item item) {
            if (rating != null) {
                // -1 marks a missing rating, so a null rating stays below zero and hides the bar.
                // For example, a rating of 7 becomes 3.5 on the bar, 0 stays visible as 0, and any
                // negative rating, such as -1 giving -0.5, is hidden like a missing one.
                float ratingValue = -1f;
                Integer ratingInt = item.getRating();
                if (ratingInt != null) {
                    // The item rating is halved for the rating bar
                    ratingValue = (ratingInt * 1f)/2;
                }
                if (ratingValue < 0) {
                 rating.setVisibility(View.INVISIBLE);
                } else {
                    rating.setVisibility(View.VISIBLE);
                rating.setRating(ratingValue);
                    // The spoken description is built by the item from the bar's resources.
                    rating.setContentDescription(item.getRatingDesc(rating.getResources()));
                }
            }
        }
    }
}
