/*
 * Renders a feature item as a row with an image, a styled title and HTML-formatted text, reusing a
 * holder cached on a recycled row. onCreate passes the item to the activity's addToLifecycle, and
 * onResume asks the activity to update this item's view. getView binds icon, title and text in
 * that order, and each binder skips a view the layout lacks.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class LargeImageTemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "large_image";

	private static Logger log = Logger.getLogger(LargeImageTemplateItem.class);

	private static int LAYOUT_ID = R.layout.feature_item_large_image;
	private static int TAG_ID = R.string.large_image_template_item_view_holder;

	public LargeImageTemplateItem(Page page, Item item) {

		super(page, item);
		log.info("LargeImageTemplateItem - onCreate - item ["
			+ item.getType() + "]" + " - template ["
			+ item.getTemplate() + "]");
		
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
			// If the recycled row carries no holder under TAG_ID, a new one is built, which
			// applies the styles and tags the row.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
				holder = new ViewHolder(row);
		}

	
		holder.setIcon(item);
		holder.setTitle(item);
		holder.setText(item);


		return row;
	}


	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView text;


		ViewHolder(View row) {
			icon = (ImageView) row.findViewById(R.id.feature_icon);
			title = (TextView) row.findViewById(R.id.feature_title);
			// Styles are applied once per holder, so a recycled row keeps them without being
			// restyled on each bind.
			if (title != null)
				sTitleStyle.apply(title);
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null)
				sTextStyle.apply(text);
			row.setTag(TAG_ID, this);
		}

		void setIcon(Item item) {
			if (icon != null) {
				Image image = item.getImage();
				if (image != null) {
					// The URL tag records which image this view now expects, so a load that
					// finishes later can be matched to it.
					icon.setTag(image.getImageUrl());
					Bitmap bitmap = image.getBitmap();
					if (bitmap != null) {
						icon.setImageBitmap(bitmap);
						icon.setContentDescription("\u00A0"); // no space to
																// make screen
																// reader quiet
																// on this item
					} else {
						// retrieve image from server
						loadBitmap(icon, image, R.drawable.ic_default);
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
			if (title != null)
				title.setText(item.getTitle());
		}

		void setText(Item item) {
			if (text != null) {
				String decodedText = item.getText();
				// Item text is parsed as HTML; null clears the view, so a recycled row shows no
				// text from an earlier item.
				if (decodedText != null) {
					text.setText(Html.fromHtml(decodedText));
				} else {
					text.setText("");
				}
			}
		}

	}

}
