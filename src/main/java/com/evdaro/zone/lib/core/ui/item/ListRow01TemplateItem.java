/*
 * Renders a feature item as a list row with a title and an HTML description, reusing a holder
 * cached on the row. onCreate passes the item to the activity's addToLifecycle, and onResume asks
 * the activity to update this item's view. getView reaches the tag key and the holder through
 * getTagId and getViewHolderInstance, so a subclass can swap either. Row clicks go to
 * FeatureItem.onClick.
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

public class ListRow01TemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "listrow_01";

	private static int LAYOUT_ID = R.layout.vizd_listrow_01;
	private static int TAG_ID = R.string.listrow_01_template_item_view_holder;

	public ListRow01TemplateItem(Page page, Item item) {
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
	
	public int getTagId(){
		return TAG_ID;
	}
	
	/**
	 * Overridable holder factory; the holder it returns is tagged onto the row by getView, not by
	 * its own constructor.
	 */
	public ViewHolder getViewHolderInstance(View row){
		return new ViewHolder(row);
	}

	@Override
	protected View inflateRow() {
		return getContext().getLayoutInflater().inflate(getViewType(), null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final PageActivity activity = (PageActivity) parent.getContext();
		final Item item = getItem();

		ViewHolder holder;

		// first time the view gets created
		if (row == null) {

			// inflate the layout
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = getViewHolderInstance(row);

		} else {
			holder  = (ViewHolder) row.getTag(getTagId());
			if (holder == null)
				holder = getViewHolderInstance(row);
		}
		// The holder's constructor does not tag the row, so this store is what lets the next bind
		// of the row find it.
		row.setTag(getTagId(), holder);

		row.setOnClickListener(this);
		holder.setTitle(item);
		holder.setText(item);

		// Only the background changes for "none"; the row keeps its listener, and onClick itself
		// skips such items. A null action throws here.
		if(item.getAction().equals("none")){
			holder.mRelativeLayout.setBackgroundResource(R.drawable.transparent);
		}
		
		return row;
	}

	protected static class ViewHolder {
		TextView title;
		TextView desc;
		RelativeLayout mRelativeLayout;

		ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.text_title);
			desc = (TextView) row.findViewById(R.id.text_description);
			mRelativeLayout = (RelativeLayout) row.findViewById(R.id.vizd_listrow01_layout);

		}

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}

		void setText(Item item) {
			if (desc != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					desc.setText(Html.fromHtml(decodedText));
				} else {
					// Null text clears the view, so a recycled row shows nothing from an earlier
					// item.
					desc.setText("");
				}
			}
		}

	}

}
