package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * Page item that displays a full width disclaimer text.
 */
public class DisclaimerItem extends PageItem {

    /**
     * Serves as both the factory type key and the template name checked in onCreate.
     */
    public static final String ITEM_TYPE = "selfservice_disclaimer";
    private DisplayableActivity mContext;
    /**
     * Shared by all instances, so a change made in onCreate applies to every disclaimer item.
     */
    private static int sLayoutId = R.layout.disclaimer_item;
    /** Holds list item text */
    LinearLayout mLinearLayout;

    public DisclaimerItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public int getViewType() {
        return sLayoutId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Use the injected activity as the base context
        PageActivity context = getContext();

        if (view == null) {
            // Inflate the view
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.disclaimer_item, null);
            // Set from the view in use, whether inflated or recycled.
            mLinearLayout = (LinearLayout)view.findViewById(R.id.disclaimer_item_text_layout);
            holder = new ViewHolder(view);
        } else {
            mLinearLayout = (LinearLayout)view.findViewById(R.id.disclaimer_item_text_layout);
            holder = (ViewHolder)view.getTag();
            // A recycled view without a holder gets a new one
            if (holder == null) {
                holder = new ViewHolder(view);
            }
        }

        Item item = getItem();


        // Set the text on the item
        holder.setText(item);

        // Throws if the action is null. For "none" the click handler is removed, which leaves the
        // row clickable so it takes the tap; otherwise the row is unclickable again, as inflated,
        // so the list's item click reaches it.
        if (item.getAction().equals("none")) {
            mLinearLayout.setClickable(false);
            view.setOnClickListener(null);
        } else {
            view.setClickable(false);
        }

        return view;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle preferences) {
        super.onCreate(context, preferences);
        mContext = context;

        final Item item = getItem();

        String template = item.getTemplate();

        // Assigns the same layout that sLayoutId already holds.
        if (ITEM_TYPE.equals(template)) {
            // Load layout
            sLayoutId = R.layout.disclaimer_item;
        }

        // The item adds itself to the activity; the factory only registers it in the container.
        mContext.addToView(this);
    }

    private static class ViewHolder extends ItemBackgroundViewHolder {
        TextView mText;
        /*package*/ ViewHolder(View view) {
            super(view);
            view.setTag(this);
            mText = (TextView)view.findViewById(R.id.disclaimer_text);
        }
        // Show the item text, or an empty text if there is none
        void setText(Item item) {
            if (mText != null) {
                String text = item.getText();
                if (text != null) {
                    mText.setText(text);
                } else {
                    // Clears any text left over from a recycled view.
                    mText.setText("");
                }
            }
        }
    }

    public static class Factory extends PageItemFactory {
        /**
         * Create a DisclaimerItem and add to the list of page items.
         * @param page The parent page.
         * @param item The item that has been parsed.
         * @param pageItems The container of PageItems.
         * @param intent Any extras that weren't reserved for the application.
         */
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer pageItems, Intent intent) {
            pageItems.addPageItem(page, item, new DisclaimerItem(page, item));
        }
    }
}
