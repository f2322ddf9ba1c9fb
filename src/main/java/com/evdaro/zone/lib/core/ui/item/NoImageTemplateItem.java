/*
 * Renders a feature row with a styled title and an HTML-formatted text block on the
 * feature_item_no_image layout. getView takes the activity from getContext() rather than from the
 * parent. It reuses the holder found under TAG_ID on a recycled row or builds one, then sets the
 * title and text. The ViewHolder tags the row with itself when it is built, so getView never calls
 * setTag. The title and text styles are applied only once per row, at creation.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class NoImageTemplateItem extends FeatureItem {
	private static Logger log = Logger.getLogger(NoImageTemplateItem.class);
	public static final String TEMPLATE_TYPE = "no_image";

	private static int LAYOUT_ID = R.layout.feature_item_no_image;
	private static int TAG_ID = R.string.no_image_template_item_view_holder;

	public NoImageTemplateItem(Page page, Item item) {
		super(page, item);

		// Logged at info level each time an item of this template is constructed, with the item's
		// type and template.
		log.info("NoImageTemplateItem - onCreate - item ["
				+ item.getType() + "] - template [" + item.getTemplate()
				+ "]");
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

	@Override
	protected View inflateRow() {
		return getContext().getLayoutInflater().inflate(getViewType(), null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final PageActivity context = getContext();
		ViewHolder holder = null;
		Item item = getItem();

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = new NoImageTemplateItem.ViewHolder(row);
		} else {
			holder = (NoImageTemplateItem.ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new NoImageTemplateItem.ViewHolder(row);
			}
		}

		holder.setTitle(item);	
		holder.setText(item);

		return row;
	}

	private static class ViewHolder {
		TextView title;
		TextView text;

		ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.feature_title);
			if (title != null) {
				// sTitleStyle and sTextStyle are static fields not declared in this class. They
				// are applied once here, so reused rows keep the styling without applying it
				// again.
				sTitleStyle.apply(title);
			}
			
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
			
			// Tags the row with this holder so getView finds it on the next reuse.
			row.setTag(TAG_ID, this);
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
					// Null text clears the view, so a recycled row does not keep the previous
					// item's text.
					text.setText(Html.fromHtml(decodedText));					
				}  else {
					text.setText("");
				}
			}			
		}		
	}
}
