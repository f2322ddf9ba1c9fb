/*
 * Renders a feature item as a list row with a title, an HTML description and a button, reusing a
 * holder cached on the row. onCreate passes the item to the activity's addToLifecycle, and
 * onResume asks the activity to update this item's view. Row clicks go to FeatureItem.onClick. The
 * button gets its own listener for the current item on each bind.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class ListRow02TemplateItem extends FeatureItem {

	public static final String TEMPLATE_TYPE = "listrow_02";

	private static int LAYOUT_ID = R.layout.vizd_listrow_02;
	private static int TAG_ID = R.string.listrow_02_template_item_view_holder;

	public ListRow02TemplateItem(Page page, Item item) {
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
			holder = (ViewHolder) row.getTag(getTagId());
			if (holder == null)
				holder = getViewHolderInstance(row);
		}
		// The holder's constructor does not tag the row, so this store is what lets the next bind
		// find it; the key comes from getTagId, so an override moves it.
		row.setTag(getTagId(), holder);

		row.setOnClickListener(this);
		holder.setTitle(item);
		holder.setText(item);
		holder.setButton(item);

		// For "none" only the background changes; the row listener stays, and onClick ignores the
		// click.
		if (item.getAction().equals("none")) {
			holder.mRelativeLayout.setBackgroundResource(R.drawable.transparent);
		}
		return row;
	}

	protected static class ViewHolder {
		TextView title;
		TextView desc;
		Button button;
		RelativeLayout mRelativeLayout;

		ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.text_title);
			if (title != null) {
			}
			desc = (TextView) row.findViewById(R.id.text_description);
			if (desc != null) {
			}
			button = (Button) row.findViewById(R.id.color_swatch);
			mRelativeLayout = (RelativeLayout) row.findViewById(R.id.vizd_listrow02_layout);
		}

		void setTitle(Item item) {
			if (title != null)
				title.setText(item.getTitle());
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

		/**
		 * A new listener is set on every bind, replacing the previous one, so a recycled row's
		 * button acts for its current item.
		 */
		void setButton(final Item item) {
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Unlike a row click, this builds Params straight from the item's action,
						// URI and extra, sends no click report, and treats a null action as one to
						// run.
						if (!"none".equals(item.getAction())) {
							Action.instance().doAction(v.getContext(), new Params(item.getAction(), item.getUri(), item.getExtra(), null, null));
						}
					}
				});
			}
		}

	}

}
