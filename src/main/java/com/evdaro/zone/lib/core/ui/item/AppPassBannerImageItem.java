/*
 * Shows a single banner image row for an app-pass item and reuses recycled rows through a view
 * holder stored in the row's tags under TAG_ID. getView either inflates the banner layout or takes
 * the holder off a recycled row. setBanner then shows the item's image from memory, starts a load
 * through PageItem.loadBitmap, or falls back to a default drawable. onResume asks the activity to
 * refresh this item's view.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * Banner image item
 */
public class AppPassBannerImageItem extends BannerImageTemplateItem {

    public static final String TEMPLATE_TYPE = "apppass_banner_image";

    /**
     * getViewType returns this layout id, so rows of this type are told apart by their layout.
     */
    private static int LAYOUT_ID = R.layout.apppass_item_banner;
    private static int TAG_ID = R.string.apppass_banner_image_view_holder;
	
	public AppPassBannerImageItem(Page currentPage, Item currentItem) {
		super(currentPage, currentItem);
	}
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    	super.onCreate(context, savedInstanceState);
	}
	/**
	 * @see com.evdaro.psdg.android.ui.DisplayableActivity.ActivityLifecycleListener#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the row on resume so it rebinds with the item's current image state.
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
	
	/* (non-Javadoc)
	 * @see com.evdaro.psdg.android.ui.AbstractListable#inflateRow()
	 */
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
        AppPassBannerImageItem.ViewHolder holder;
        
        PageActivity context = getContext();
        
        Item item = getItem();
        
        if(row == null)
        {
            row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new AppPassBannerImageItem.ViewHolder(row);
        }
        else
        {
            // A recycled row may carry no holder under this key. In that case a new holder is
            // built on it, which looks up the banner view and tags the row again.
            holder = (AppPassBannerImageItem.ViewHolder)row.getTag(TAG_ID);
            if (holder == null) {
                holder = new AppPassBannerImageItem.ViewHolder(row);
            }
        }

        holder.setBanner(item);
        
        return row;
     
    }   // END getView()

    private static class ViewHolder {
    	ImageView banner;
    	
    	/**
    	 * Find the banner view and tag the row with this ViewHolder
    	 * 
    	 */
    	ViewHolder(View row) {
    		banner = (ImageView)row.findViewById(R.id.apppass_banner);
    		// Storing the holder under a keyed tag leaves the row's plain tag free for other uses.
    		row.setTag(TAG_ID, this);
    	}

    	/**
    	 * Configure this ViewHolder for this particular item
         * @param item
         */
        void setBanner(Item item) {

        	if (banner != null) { // sanity checking
                Image image = item.getImage();
                if (image != null) {
                    // The URL tag marks which image this view now shows. A load that finishes
                    // after the row has been rebound to another item can then be recognised by a
                    // URL mismatch.
                    banner.setTag(image.getImageUrl());
                    Bitmap bitmap = image.getBitmap();
                	if (bitmap != null) {
                		banner.setImageBitmap(bitmap);
                        banner.setContentDescription(item.getText());
                	} else {
                        // No bitmap is held in memory yet, so loading goes through PageItem with
                        // the default drawable id. The content description is set in both
                        // branches.
                        PageItem.loadBitmap(banner, image, R.drawable.btn_menu_default_rec);
                		banner.setContentDescription(item.getText());
                	}
                } else {
                    // A tag that matches no URL makes a late load for an earlier item count as stale.
                    banner.setTag("");
                    banner.setImageResource(R.drawable.btn_menu_default_rec);
                }
            }
        }
    } // END ViewHolder
}
