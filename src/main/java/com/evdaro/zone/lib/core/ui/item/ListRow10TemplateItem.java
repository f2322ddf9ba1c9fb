/*
 * Renders one list row whose only content is the item's text, parsed as HTML, on the
 * vizd_listrow_10 layout. getView either inflates a new row or reuses a recycled one, finding its
 * ViewHolder under the tag key TAG_ID or building one. It then stores the holder on the row, sends
 * row clicks to this item and fills the paragraph. The layout resource id also serves as the value
 * returned by getViewType.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class ListRow10TemplateItem extends FeatureItem {
	public static final String TEMPLATE_TYPE = "listrow_10";

	private static int LAYOUT_ID = R.layout.vizd_listrow_10;
	/**
	 * Key for View.setTag(int, Object). Android requires such keys to be resource ids, so a string
	 * resource id is used rather than an arbitrary constant.
	 */
	private static int TAG_ID = R.string.listrow_10_template_item_view_holder;

	public ListRow10TemplateItem(Page page, Item item) {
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
		// Asks the activity to refresh this item's row each time the screen resumes.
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
		// The parent's context must be a PageActivity; any other context makes this cast throw
		// ClassCastException.
		final PageActivity context = (PageActivity) parent.getContext();
		ViewHolder holder = null;
		Item item = getItem();

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = getViewHolderInstance(row);
		} else {
			// A recycled row with no holder under this key gets a fresh one built from its own
			// views.
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null) {
				holder = getViewHolderInstance(row);
			}
		}

		row.setTag(getTagId(), holder);
		row.setOnClickListener(this);
		// An action of "none" gives the row a transparent background; getAction() must not return
		// null here.
		if (item.getAction().equals("none")) {
			holder.mRelativeLayout
					.setBackgroundResource(R.drawable.transparent);
		}

		holder.setParagraph(item);

		return row;
	}

	protected static class ViewHolder {
		RelativeLayout mRelativeLayout;
		TextView paragraph;

		ViewHolder(View row) {
			paragraph = (TextView) row.findViewById(R.id.text_description);
			mRelativeLayout = (RelativeLayout) row
					.findViewById(R.id.vizd_listrow10_layout);
		}

		void setParagraph(Item item) {
			if (paragraph != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					paragraph.setText(Html.fromHtml(decodedText));
				} else {
					paragraph.setText("");
				}
			}			
		}
	}
}
