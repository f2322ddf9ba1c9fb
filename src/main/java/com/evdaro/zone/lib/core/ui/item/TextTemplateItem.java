/*
 * Shows one page item as a list row holding only styled HTML text, with the same row reuse as the
 * other template items: a ViewHolder is stored on the row under TAG_ID and found again by getView.
 * onCreate adds the item to the activity's lifecycle, and onResume hands the item to the activity
 * for a view update.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class TextTemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "text";

	/**
	 * The layout id doubles as the view type that getViewType returns.
	 */
	private static int LAYOUT_ID = R.layout.feature_item_text;
	private static int TAG_ID = R.string.text_template_item_view_holder;

	public TextTemplateItem(Page parent, Item item) {
		super(parent, item);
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

		// A fresh row, or a reused row with no holder under TAG_ID, gets a new holder that tags
		// the row itself.
		if (row == null) {
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}

		// Rebinding on every call replaces whatever text a reused row last showed.
		holder.setText(item);

		return row;
	}

	private static class ViewHolder {

		TextView text;

		ViewHolder(View view) {

			// A null view means the layout has no feature_text, and setText then does nothing.
			text = (TextView) view.findViewById(R.id.feature_text);
			if(text != null){
				sTextStyle.apply(text);
			}

			// The tag is what getView reads back when the row is reused.
			view.setTag(TAG_ID, this);
		}

		void setText(Item item) {
			if (text != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					// Item text is read as HTML; a null text clears the view instead of leaving
					// the old value.
					text.setText(Html.fromHtml(decodedText));
				} else {
					text.setText("");
				}
			}
		}

	}

}
