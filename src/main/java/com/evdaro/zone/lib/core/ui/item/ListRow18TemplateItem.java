/*
 * Renders a title-only list row on the vizd_listrow_18 layout. It uses the same bind steps as the
 * other ListRowTemplateItem subclasses: reuse or build the ViewHolder, tag the row with it, route
 * row clicks to this item and set the title.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class ListRow18TemplateItem extends ListRowTemplateItem {
	public static final String TEMPLATE_TYPE = "listrow_18";
	
	private static int LAYOUT_ID = R.layout.vizd_listrow_18;
	private static int TAG_ID = R.string.listrow_18_template_item_view_holder;

	public ListRow18TemplateItem(Page page, Item item) {
		super(page, item);		
 
		// Assigned after super() returns, replacing the -1 defaults that the base class checks in
		// getViewType and getTagId.
		mLayoutId = LAYOUT_ID;
		mTagId = TAG_ID;
	}
	
	public ViewHolder getViewHolderInstance(View row) {
		return new ViewHolder(row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final PageActivity context = (PageActivity) parent.getContext();
		ViewHolder holder = null;
		Item item = getItem();
		
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = getViewHolderInstance(row);
		} else {
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null) {
				holder = getViewHolderInstance(row);
			}
		}
		
		// Storing the holder under TAG_ID lets the next reuse of this row skip the findViewById
		// lookups.
		row.setTag(getTagId(), holder);
		row.setOnClickListener(this);
		
		holder.setTitle(item);
		
		return row;
	}
	
	protected static class ViewHolder {
		TextView title;
		
		protected ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.text_title);
		}
		
		/**
		 * A row layout without text_title leaves the title unset instead of failing.
		 */
		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}	
	}

}
