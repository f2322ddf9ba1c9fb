package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * Class for Alert Page items
 */
public class AlertPageItem extends PageItem implements View.OnClickListener {

    /** String constant for type alert, tied to the Alert page item */
    public final static String ITEM_TYPE = "alert";
    /** Layout used for alert items */
     private static int LAYOUT_ID = R.layout.alert_item;

    private boolean mViewed = false;
    private String mDatetime = "";
    private int mBackgroundColor = 0;
    /**
     * Click handling is enabled only when this is set.
     */
    private Runnable mRunnable = null;

    /**
     * The PageItemFactory for Alert objects
     *
     *
     */
    public static class Factory extends PageItemFactory {
        /** {@inheritDoc} */
        @Override
        public void createPageItem(final Page page, final Item item, final PageItemContainer target, final Intent incomingIntent) {
            target.addPageItem(page, item, new AlertPageItem(page, item));
        }
    }

    /**
     * Constructs a new AlertPageItem
     * @param page
     * @param item
     */
    protected AlertPageItem(final Page page, final Item item) {
        super(page, item);
    }

    /**
     * Creates an Alert Page Item with the specified title and text
     * @param page
     * @param key
     * @param title
     * @param text
     * @param r
     */
    public AlertPageItem(final Page page, final String key, final String title, final String text, final Runnable r) {
        this(page, createItem(key, title, text));
        mRunnable = r;
    }

    // creates an alert with a timestamp and viewed state
    public AlertPageItem(final Page page, final String key, final String title, final String text, final String dtime, boolean viewed, final Runnable r) {
        this(page, createItem(key, title, text));
        mRunnable = r;
        mViewed = viewed;
        mDatetime = dtime;
    }

    /**
     * Creates a new item
     * @param key
     * @param title
     * @param text
     * @return item
     */
    private static Item createItem(final String key, final String title, final String text) {
        // The key becomes the item id, and type and layout are both fixed to alert.
        Item item = new Item(key, "alert", "alert", title, null, text, null, "none", null, null, null, null, null);
        return item;
    }

     /** {@inheritDoc} */
    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

     /** {@inheritDoc} */
    @Override
    public View getView(final int pos, final View v, final ViewGroup parent) {
        View result = v;
        if (result == null) {
           // A reused view keeps any click listener or background set earlier, since those are
           // only applied when set below.
           result = getContext().getLayoutInflater().inflate(getViewType(), null);
        }

          Item item = getItem();
        TextView title = (TextView) result.findViewById(R.id.alert_title);
        String titleStr = item.getTitle();
        if (titleStr == null) {
            titleStr = "";
        }

        TextView text = (TextView) result.findViewById(R.id.alert_text);
        String textStr = item.getText();
        if (textStr == null) {
            textStr = "";
        }

        TextView tDatetime = (TextView) result.findViewById(R.id.alert_date_time);
        String sDatetime = getDatetime();
        // Visibility is forced on because a recycled view may have had it hidden.
        tDatetime.setVisibility(View.VISIBLE); // ensure the date/time is displayed

        //only if the alert has not been viewed do we want to present the title and description and date/time in bold text.
        if (mViewed) {
            title.setText(Html.fromHtml(titleStr));
            text.setText(Html.fromHtml(textStr));
            // Throws if the date was set to null with setDatetime, since only the constructor
            // default is the empty string.
            tDatetime.setText(Html.fromHtml(sDatetime));
        } else {
            // The text goes inside HTML, so markup in the title or text is rendered, not escaped.
            title.setText(Html.fromHtml("<b>" + titleStr + "</b>"));
            text.setText(Html.fromHtml("<b>" + textStr + "</b>"));
            tDatetime.setText(Html.fromHtml("<b>" + sDatetime + "</b>"));
        }

         if (mRunnable != null) {
            result.setOnClickListener(this);
        }

        // 0 means no custom color, so a fully transparent black background cannot be picked this
        // way.
        if (mBackgroundColor != 0) {
            result.setBackgroundColor(mBackgroundColor);
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View v) {
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    /**
     * Set to run a runnable on click.
     * @param r
     */
    public void setRunnable(final Runnable r) {
        mRunnable = r;
    }

   /** {@inheritDoc} */
    @Override
    public Params createActionParams() {
        // Alerts carry no action parameters; clicks go through the runnable instead.
        return null;
    }

    /**
     * Get the viewed status of an alert, which decides whether it is shown as viewed or not viewed
     * @return the current state of the alert
     */
    public boolean getViewed() {
         return mViewed;
    }

    /**
     * Set the viewed status of an alert
     * @param viewed may be true or false to set, can be done at any time to change an alert from read/unread
     */
    public void setViewed(boolean viewed) {
        mViewed = viewed;
    }

     /**
     * Get the date/time of an alert, shown with the alert
     * @return the date/time passed to the alert
     */
    public String getDatetime() {
         return mDatetime;
    }

    /**
     * Set the date/time of an alert
     * @param dTime the date/time to be displayed with the alert
     */
    public void setDatetime(String dTime) {
        mDatetime = dTime;
    }

    /**
     * Get the background color of an alert's layout
     * @return ARGB color be set in conjuction with an alert
     */

    public int getBackgroundColor() {
         return mBackgroundColor;
    }

    /**
     * Set the background color of an alert layout
     * @param color the color for the alert view background
     */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

}
