/*
 * Renders a feature item as one banner image in a list row, reusing a holder cached on a recycled
 * row. onCreate passes the item to the activity's addToLifecycle, and onResume asks the activity
 * to update this item's view. getView then sets click state and binds the banner. The holder
 * records the row's and the wrapper's clickability when it is built. That lets an item whose
 * action is "none" switch clicking off while other items get those recorded values back.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class BannerImage01TemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "banner_image_01";

	protected static int LAYOUT_ID = R.layout.vizd_banner_image_01;
	/**
	 * Key for storing the ViewHolder on the row with setTag(int, Object); Android requires such
	 * keys to be resource ids, hence a string resource.
	 */
	protected static int TAG_ID = R.string.banner_image_01_template_item_view_holder;

	public BannerImage01TemplateItem(Page page, Item item) {
		super(page, item);
		Log.i(TEMPLATE_TYPE, "constructor called");

	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle bundle) {
		super.onCreate(context, bundle);
		context.addToLifecycle(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		getContext().updateItemView(this);
	}


	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final PageActivity activity = getContext();
		final Item item = getItem();

		ViewHolder holder;

		// first time the view gets created
		if (row == null) {

			// inflate the layout
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);

		} else {
			// If the recycled row carries no holder under TAG_ID, a new one is built, and its
			// constructor stores it on the row.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
				holder = new ViewHolder(row);
		}

		// Clears click handling for "none" and otherwise restores the state the row was inflated
		// with; a null action throws here.
		if (item.getAction().equals("none")) {
			row.setOnClickListener(null);
			holder.wrapper.setClickable(false);
		} else {
			row.setClickable(holder.rowClickable);
			holder.wrapper.setClickable(holder.wrapperClickable);
		}

		holder.setBanner(item);
		return row;
	}

	protected static class ViewHolder {
		ImageView banner;
		RelativeLayout wrapper;
		boolean rowClickable, wrapperClickable;


		ViewHolder(View row) {
			banner = (ImageView) row.findViewById(R.id.feature_banner);
			wrapper = (RelativeLayout) row.findViewById(R.id.banner_wrapper);
			// Taken when the holder is built, so getView can restore these values after an earlier
			// "none" item on this row switched clicking off.
			rowClickable = row.isClickable();
			wrapperClickable = wrapper.isClickable();
			row.setTag(TAG_ID, this);
		}


		void setBanner(Item item) {
			if (banner != null) {
				Image image = item.getImage();
				if (image != null) {
					// Tag the view with the wanted URL before any load starts, so a bitmap that
					// arrives later can be matched to it.
					banner.setTag(image.getImageUrl());

					Bitmap bitmap = image.getBitmap();
					if (bitmap != null) {
						banner.setImageBitmap(bitmap);
						banner.setContentDescription(item.getText());
					} else {
						// retrieve image from server
						loadBitmap(banner, image, R.drawable.and_banner_default);
						banner.setContentDescription(item.getText());
					}
				} else {
					// A tag that matches no URL makes a late load for an earlier item count as stale.
					banner.setTag("");
					banner.setImageResource(R.drawable.and_banner_default);
				}
			}
		}
	}


}
