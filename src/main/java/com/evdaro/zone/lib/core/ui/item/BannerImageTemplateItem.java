/*
 * Renders a feature item as a list row showing one banner image, reusing a holder cached on a
 * recycled row. onCreate passes the item to the activity's addToLifecycle, and onResume asks the
 * activity to update this item's view. getView then binds the banner. Unlike the banner_image_01
 * variant, it leaves the row's click state as inflated.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class BannerImageTemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "banner_image";

	private static int LAYOUT_ID = R.layout.feature_item_banner_image;
	/**
	 * Resource id used as the keyed-tag slot for this class's ViewHolder, kept apart from the keys
	 * the other templates use.
	 */
	private static int TAG_ID = R.string.banner_image_template_item_view_holder;

	public BannerImageTemplateItem(Page page, Item item) {
		super(page, item);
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	protected View inflateRow() {
		// Inflating with a null parent means the root's layout params from the XML are not applied
		// here.
		return getContext().getLayoutInflater().inflate(getViewType(), null);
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
			// If the recycled row carries no holder under TAG_ID, one is built, and building it
			// also tags the row.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
				holder = new ViewHolder(row);
		}

		holder.setBanner(item);
		return row;
	}

	private static class ViewHolder {
		ImageView banner;

		ViewHolder(View row) {
			banner = (ImageView) row.findViewById(R.id.feature_banner);
			row.setTag(TAG_ID, this);
		}

		void setBanner(Item item) {
			if (banner != null) {
				Image image = item.getImage();
				if (image != null) {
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
