/*
 * Shows one page item as a list row with an icon, a title and HTML body text. Each row keeps a
 * ViewHolder stored on the row under TAG_ID, so a reused row skips the view lookups and styling.
 * onCreate registers the item with the activity's lifecycle, and onResume hands the item back to
 * the activity for a view update. getView inflates a new row or takes the holder from a reused
 * one, then binds icon, title and text from the current item.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class SmallImageTemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "small_image";

	private static Logger log = Logger.getLogger(SmallImageTemplateItem.class);

	/**
	 * The layout resource id doubles as the view type that getViewType returns.
	 */
	private static int LAYOUT_ID = R.layout.feature_item_small_image;
	/**
	 * A string resource id used only as the key under which each row stores its ViewHolder.
	 */
	private static int TAG_ID = R.string.small_image_template_item_view_holder;

	public SmallImageTemplateItem(Page parent, Item item) {
		super(parent, item);
		log.info("SmallImageTemplateItem - onCreate - item [" + item.getType()
				+ "] - template [" + item.getTemplate() + "]");
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle icicle) {
		super.onCreate(context, icicle);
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
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder holder;

		PageActivity context = getContext();
		Item item = getItem();

		// A reused row with no holder under TAG_ID gets a new one, and creating it also tags the
		// row.
		if (row == null) {
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}

		// The holder keeps no item, so every call rebinds all three views; skipping one would
		// leave the previous item's value on a reused row.
		holder.setIcon(item);

		holder.setTitle(item);

		holder.setText(item);

		return row;
	}

	/**
	 * Caches the row's child views; any of them is null if the layout lacks that id, and each
	 * setter then does nothing.
	 */
	private static class ViewHolder {

		ImageView icon;
		TextView title;
		TextView text;

		ViewHolder(View view) {

			icon = (ImageView) view.findViewById(R.id.feature_icon);

			title = (TextView) view.findViewById(R.id.feature_title);
			if(title != null){
				// Styles are applied once, when the holder is created, not on every bind.
				sTitleStyle.apply(title);
			}

			text = (TextView) view.findViewById(R.id.feature_text);
			if(text != null){
				sTextStyle.apply(text);
			}

			// Storing the holder on the row is what lets getView find it again when the row is
			// reused.
			view.setTag(TAG_ID, this);
		}

		void setIcon(Item item) {
			if (icon != null) {
				Image image = item.getImage();
				if (image != null) {
					// The URL tag records which image this ImageView currently expects.
					icon.setTag(image.getImageUrl());
					Bitmap bitmap = image.getBitmap();
					if (bitmap != null) {
						// A bitmap the Image already holds is shown at once; otherwise loadBitmap
						// is called with ic_default as the fallback drawable.
						icon.setImageBitmap(bitmap);
						icon.setContentDescription("\u00A0");
					} else {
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
					// The text is read as HTML; null becomes an empty string so a reused row
					// doesn't keep its old text.
					text.setText(Html.fromHtml(decodedText));
				} else {
					text.setText("");
				}
			}
		}

	}

}
