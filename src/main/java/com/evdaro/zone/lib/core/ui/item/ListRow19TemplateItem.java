/*
 * Renders a list row with an icon and a title on the vizd_listrow_19 layout. The icon comes from
 * the item's Image. A bitmap the Image already holds is shown at once; otherwise
 * PageItem.loadBitmap is called with ic_default. An item with no image shows ic_default. The
 * icon's tag is set on every path: to the image URL, or to an empty string when there is no image.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class ListRow19TemplateItem extends ListRowTemplateItem {
	public static final String TEMPLATE_TYPE = "listrow_19";
	
	private static int LAYOUT_ID = R.layout.vizd_listrow_19;
	private static int TAG_ID = R.string.listrow_19_template_item_view_holder;

	public ListRow19TemplateItem(Page page, Item item) {
		super(page, item);		
	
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
			// A recycled row hands back its stored holder; a row without one gets a new holder
			// from its views.
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null) {
				holder = getViewHolderInstance(row);
			}
		}
		
		row.setTag(getTagId(), holder);
		row.setOnClickListener(this);

		holder.setIcon(item);
		holder.setTitle(item);
		
		return row;
	}
	
	protected static class ViewHolder {		
		ImageView icon;
		TextView title;
		
		protected ViewHolder(View row) {
			icon = (ImageView) row.findViewById(R.id.row_icon);
			title = (TextView) row.findViewById(R.id.text_title);
		}
		
		protected void setIcon(Item item) {
			if (icon != null) {
				Image image = item.getImage();
				if (image != null) {
					// Written before any loading, so the tag always names the URL this icon should
					// show now.
					icon.setTag(image.getImageUrl());				
					Bitmap bitmap = image.getBitmap();
					if (bitmap != null) {
						icon.setImageBitmap(bitmap);						
						// Both branches give the icon a non-breaking space as its content
						// description.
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

	}
}
