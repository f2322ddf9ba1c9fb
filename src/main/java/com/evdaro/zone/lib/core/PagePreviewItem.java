/*
 * Previews another page inside the current one. When an item's action is "page", the factory looks
 * up the referenced page in CoreZone's content. It runs the registered factories over that page's
 * items into a temporary container, which keeps at most a limit taken from the item's template.
 * The collected items are forwarded to the real container, followed by a PagePreviewItem for the
 * item itself. That PagePreviewItem shows the title and HTML text in an image-less layout, and
 * reuses row views through a holder stored as a view tag.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This {@link com.evdaro.zone.lib.core.PageItem PageItem} class defines a Feature list item.
 */
public class PagePreviewItem extends PageItem {

	public final static String ITEM_TYPE = "page_preview";

	/**
	 * The string resource id serves as the key for the view tag, so the holder can sit beside
	 * other tags on the same view.
	 */
	private static final int TAG_ID = R.string.page_preview_item_view_holder;

	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	/**
	 * This is separate from PageItem's context field and keeps the DisplayableActivity exactly as
	 * it was passed to onCreate.
	 */
	private DisplayableActivity mContext = null;

	private final int mLayoutId = R.layout.feature_item_no_image;

	public PagePreviewItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		mContext = context;
		// Registration happens after the superclass has stored the PageActivity, so getContext()
		// is ready when getView runs.
		mContext.addToView(this);
	}

	@Override
	public int getViewType() {
		// The layout id doubles as the view type, so only views inflated from this layout are
		// handed back for reuse.
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		PageActivity context = getContext();

		if (view == null) {
			view = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(view);
		} else {
			holder = (ViewHolder) view.getTag(TAG_ID);
			// A recycled view may carry no holder under this key; one is then built and attached
			// to the view.
			if (holder == null) {
				holder = new ViewHolder(view);
			}
		}

		Item item = getItem();
		holder.setTitle(item);
		holder.setText(item);

		return view;
	}

	private static class ViewHolder extends ItemBackgroundViewHolder {
		TextView title;
		TextView text;

		ViewHolder(View view) {
			super(view);

			title = (TextView) view.findViewById(R.id.feature_title);
			if (title != null) {
				sTitleStyle.apply(title);
			}

			text = (TextView) view.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}

			view.setTag(TAG_ID, this);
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
					text.setText(Html.fromHtml(decodedText));
				} else {
					// Clearing the text stops a reused view from still showing the previous item's
					// text.
					text.setText("");
				}
			}
		}
	}

	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(final Page page, final Item item, PageItemContainer listener, Intent activityStartIntent) {

			if ("page".equals(item.getAction())) {
				Content content = CoreZone.getContent();
				if (content != null) {
					Page referencedPage = content.getPage(item.getUri());
					if (referencedPage != null) {
						// This is the default when the template does not parse. For example, "6"
						// gives a limit of 6, while "abc" or a null template is logged and leaves
						// the limit at 4.
						int itemLimit = 4;
						try {
							itemLimit = Integer.parseInt(item.getTemplate());
						} catch (NumberFormatException e) {
							Logger logger = Logger.getLogger(PagePreviewItem.class);
							logger.error("Incorrect template for PagePreviewItem: "
									+ item.getId() + " (" + item.getTemplate() + ")", e);
						}

						final int itemLimit_ = itemLimit;
						final LinkedList<PageItem> previewItems = new LinkedList<PageItem>();
						PageItemContainer tmpListener = new PageItemContainer() {
							@Override
							public void addPageItem(Page page, Item item, PageItem pageItem) {
								// One factory call can add several items, because sub-items are
								// created too, so any beyond the limit are dropped here.
								if (previewItems.size() < itemLimit_) {
									previewItems.add(pageItem);
								}
							}
						};

						ArrayList<Item> referencesPageItems = referencedPage.getItems();
						// When the referenced page has no items or the limit is zero or less,
						// nothing is added, not even the preview item itself.
						if (referencesPageItems.size() > 0 && itemLimit > 0) {
							for (Item referencedPageItem : referencesPageItems) {
								// The generated items are created with the current page, not the
								// referenced one.
								PageItemFactory.create(page, referencedPageItem, tmpListener, activityStartIntent);
								if (previewItems.size() >= itemLimit) {
									// With a limit of 2 and three referenced items that each yield
									// one page item, the loop stops after the second item.
									break;
								}
							}

							for (PageItem pageItem : previewItems) {
								listener.addPageItem(page, item, pageItem);
							}

							// The preview item always comes after the items it previews.
							listener.addPageItem(page, item, new PagePreviewItem(page, item));
						}
					}
				}
			}
		}

	}
}
