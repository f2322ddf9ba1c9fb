/*
 * Renders a list row with a title, an HTML-formatted description and a "More" label on the
 * vizd_listrow_11 layout. getView reuses the ViewHolder found under TAG_ID on a recycled row or
 * builds one, and makes the whole row clickable through this item. It then fills the title and
 * text and sets the More click handler. The More target is one static URI shared by every
 * instance: setMoreUri stores it, and each More click reads it at click time and passes it to
 * handleMoreClick, which logs it.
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

import org.apache.log4j.Logger;

public class ListRow11TemplateItem extends FeatureItem {
	private static Logger log = Logger.getLogger(ListRow11TemplateItem.class);
	public static final String TEMPLATE_TYPE = "listrow_11";

	private static int LAYOUT_ID = R.layout.vizd_listrow_11;
	private static int TAG_ID = R.string.listrow_11_template_item_view_holder;

	/**
	 * One value for the whole process, not per item. Changing it affects rows that are already
	 * bound, because the click handler reads it only when clicked.
	 */
	private static String sMoreUri = null;
	public static String getMoreUri() { return sMoreUri; }
	public static void setMoreUri(String uri) { sMoreUri = uri; }
	
	/**
	 * Writes the URI to the debug log; a null URI appears in the message as "null".
	 */
	public static void handleMoreClick(String uri) {
		log.debug("handleMoreClick - user clicked More... - launching URI [" + uri + "]");				
	}
	
	public ListRow11TemplateItem(Page page, Item item) {
		super(page, item);		
		item.getExtra();
	}
	
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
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
		final PageActivity context = (PageActivity) parent.getContext();
		ViewHolder holder = null;
		Item item = getItem();

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = getViewHolderInstance(row);
		} else {
			// Reuses the holder stored on a recycled row; a row without one gets a new holder from
			// its own views.
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null) {
				holder = getViewHolderInstance(row);
			}
		}

		row.setTag(getTagId(), holder);
		row.setOnClickListener(this);
		// Rows whose action is "none" get a transparent background.
		if (item.getAction().equals("none")) {
			holder.mRelativeLayout
					.setBackgroundResource(R.drawable.transparent);
		}

		holder.setTitle(item);
		holder.setText(item);
		holder.setMore(item);
				
		return row;
	}

	protected static class ViewHolder {
		RelativeLayout mRelativeLayout;
		TextView title;
		TextView desc;
		TextView more;

		ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.text_title);
			desc = (TextView) row.findViewById(R.id.text_description);
			more = (TextView) row.findViewById(R.id.text_more);
			mRelativeLayout = (RelativeLayout) row
					.findViewById(R.id.vizd_listrow11_layout);
		}

		void setTitle(Item item) {			
			if (title != null) {
				// Unlike the description below, the title is set as plain text with no HTML
				// parsing.
				title.setText(item.getTitle());
			}
		}

		void setText(Item item) {
			if (desc != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					desc.setText(Html.fromHtml(decodedText));
				} else {
					desc.setText("");
				}
			}
		}
		
		void setMore(final Item item) {			
			if (more != null) {				
				// A new listener replaces the previous one on each bind, so a recycled row never
				// keeps more than one.
				more.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Invoke click handler
						handleMoreClick(getMoreUri());						
					}
				});
			}
		}
	}
}
