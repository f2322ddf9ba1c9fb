/*
 * Renders a list row that shows only the item's title on the vizd_listrow_17 layout. Lifecycle
 * hooks, the view type and the tag key come from ListRowTemplateItem, which reads the layout and
 * tag ids that this constructor stores.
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

public class ListRow17TemplateItem extends ListRowTemplateItem {
	public static final String TEMPLATE_TYPE = "listrow_17";

	private static int LAYOUT_ID = R.layout.vizd_listrow_17;
	private static int TAG_ID = R.string.listrow_17_template_item_view_holder;

	public ListRow17TemplateItem(Page page, Item item) {
		super(page, item);
 
		// Must run after super(): the base class starts both fields at -1 and warns when either is
		// read while still unset.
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
			// A recycled row's holder is looked up under the tag key stored below; if it is
			// absent, one is built from the row's views.
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null) {
				holder = getViewHolderInstance(row);
			}
		}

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

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}
	}
}
