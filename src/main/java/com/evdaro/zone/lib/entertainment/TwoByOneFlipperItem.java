/*
 * Shows a banner row with two ViewFlippers, left and right, each rotating through its own
 * sub-items, and moves each one on at most once per refresh window. getView reuses a ViewHolder
 * stored as the row's tag. populateFrom fetches the sub-items stored under the first template
 * string, fills or reuses one ImageView per item on each side, and trims leftover children. It
 * then picks the child to display from a State that is persisted in SharedPreferences under the
 * same key. onCreate reads the window from the second template, so it must run before any row is
 * bound: until then the window is -1 and every bind advances the rotation.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TwoByOneFlipperItem extends BannerItem {
	private static Logger log = Logger.getLogger(TwoByOneFlipperItem.class);
	public static final String ITEM_TYPE = "ent_two_by_one_flipper";
	private static int LAYOUT_ID = R.layout.twobyone_flipper_layout;
	/**
	 * 12*3600*1000 = 43,200,000 ms, which fits in an int, so the int multiplication does not
	 * overflow before it widens to long.
	 */
	private static long REFRESH_WINDOW_MS_DEFAULT = 12*3600*1000;	// 12 hours by default
	/**
	 * Set per instance by checkRefreshWindowOverride. It stays -1 until onCreate runs.
	 */
	private long REFRESH_WINDOW_MS = -1;
	private static final String SEP = ",";
    private static final String TAG = "TwoByOneFlipperItem";

    public TwoByOneFlipperItem(Page page, Item item) {
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}

    /**
     * The first template is both the lookup key for the sub-items and the SharedPreferences key,
     * so items with the same first template share one rotation state.
     */
    private String itemKey() {
        return getTemplates()[0];
    }

    @Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		checkRefreshWindowOverride();
	}

    /**
     * For example, templates {"key","60000"} give a 60 s window. "3000" is at or below 5000 and
     * keeps the 12-hour default. A value that will not parse is caught and also keeps the default.
     */
    private void checkRefreshWindowOverride() {
        REFRESH_WINDOW_MS = REFRESH_WINDOW_MS_DEFAULT;
        String[] templates = getTemplates();
        if(templates.length > 1) {
            try {
                long override = Long.parseLong(templates[1]);

                // Do not allow super-small overrides
                if(override > 5000) {
                    REFRESH_WINDOW_MS = override;
                }
            }
            catch(Exception ex) {}
        }
        log.debug("Refreshing images every " + REFRESH_WINDOW_MS + " milliseconds.");
    }

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        log.debug("getView()");
        ViewHolder holder;
        // A null view means no row is being recycled, so the layout is inflated and the ViewHolder
        // constructor tags it.
        if(view == null) {
            view = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(view);
        }
        else {
            holder = (ViewHolder) view.getTag();
            // A recycled view may have no ViewHolder tag, so one is built, which also sets the
            // tag.
            if(holder == null) {
                holder = new ViewHolder(view);
            }
        }

        holder.populateFrom(this, position);
		return view;
	}

    // Rotation state persisted as "timestamp,lastLeftIx,lastRightIx"
    static class State {
        /**
         * The -1 defaults stay in place when parsing fails, and getState checks timestamp < 0 to
         * spot an unreadable saved string.
         */
        private long timestamp = -1;
        private int lastLeftIx = -1;
        private int lastRightIx = -1;

        State(long timestamp, int lastLeftIx, int lastRightIx) {
            this.timestamp = timestamp;
            this.lastLeftIx = lastLeftIx;
            this.lastRightIx = lastRightIx;
        }

        /**
         * A null, empty or malformed string leaves the defaults. A failure partway through keeps
         * the fields that were already parsed.
         */
        State(String s) {
            if(s != null) {
                try {
                    if(s.length() > 0) {
                        deserialize(s);
                    }
                }
                catch(Exception ex) {}
            }
        }

        public String serialize() {
            return new String(timestamp + SEP + lastLeftIx + SEP + lastRightIx);
        }

        /**
         * A string with fewer than three comma-separated fields throws
         * ArrayIndexOutOfBoundsException, which the String constructor swallows.
         */
        public void deserialize(String s) {
            String[] fields = s.split(SEP);
            timestamp = Long.parseLong(fields[0]);
            lastLeftIx = Integer.parseInt(fields[1]);
            lastRightIx = Integer.parseInt(fields[2]);
        }

        @Override
        public String toString() {
            return "State: " + serialize();
        }
    }

    /**
     * Kept as the row's tag so recycled rows skip the findViewById lookups. It holds the item and
     * position that the click handlers report.
     */
    static class ViewHolder {
        private TwoByOneFlipperItem mPageItem = null;
        private ViewFlipper mLeftFlipper = null;
        private ViewFlipper mRightFlipper = null;
        private int mPosition = -1;

        ViewHolder(View row) {
            row.setTag(this);
            mLeftFlipper = (ViewFlipper) row.findViewById(R.id.twobyone_left_flipper);
            mRightFlipper = (ViewFlipper) row.findViewById(R.id.twobyone_right_flipper);
        }

        /**
         * loadFlippers must run before setCurrentImages, because setDisplayedChild indexes the
         * children that loadFlippers creates or keeps.
         */
        void populateFrom(TwoByOneFlipperItem pageItem, int position) {
            mPageItem = pageItem;
            mPosition = position;
            Vector<BannerSubItem> items = BannerSubItem.getVector(pageItem.itemKey());
            loadFlippers(items);
            setCurrentImages(items);
        }

        /**
         * Each sub-item gets a running index on its side, so the nth left item fills left child n.
         * Any item that is not left goes to the right flipper. An item with an image either gets
         * its bitmap at once or starts an asynchronous load. An item without an image shows the
         * default drawable and is not clickable. Children beyond the last index are removed
         * afterwards.
         */
        private void loadFlippers(Vector<BannerSubItem> items) {
            int leftIx = 0;
            int rightIx = 0;
            if(items != null) {
                Iterator<BannerSubItem> iter = items.iterator();
                while(iter.hasNext()) {
                    BannerSubItem bsi = iter.next();
                    ImageView iv;
                    if(bsi.isLeft()) {
                        iv = createLeftImageView(bsi, leftIx);
                        leftIx++;
                    }
                    else {
                        iv = createRightImageView(bsi, rightIx);
                        rightIx++;
                    }
                    Image image = bsi.getItem().getImage();
                    if(image != null) {
                        decorateImageView(iv, bsi);
                        Bitmap bitmap = image.getBitmap();
                        if(bitmap != null) {
                            mPageItem.setImageView(iv, bitmap, R.drawable.twobyone_banner_pressed, true);
                            continue;
                        }
                        bsi.setImageTag(image.getImageUrl());
                        PageItem.loadBitmap(iv, image, R.drawable.twobyone_banner_pressed, mPageItem, true);
                        continue;
                    }
                    undecorateImageView(iv);
                }
            }
            removeRemainingFlipperImages(leftIx, rightIx);
        }

        ImageView createLeftImageView(BannerSubItem bsi, Integer leftIx) {
            // getChildAt returns null past the last child. The indexes grow by one, so the view
            // appended here lands exactly at leftIx.
            ImageView iv = (ImageView) mLeftFlipper.getChildAt(leftIx);
            if(iv == null) {
                iv = (ImageView) mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image, null);
                mLeftFlipper.addView(iv);
            }
            return iv;
        }

        ImageView createRightImageView(BannerSubItem bsi, Integer rightIx) {
            // Same as the left side: a missing child at rightIx is inflated and appended, so it
            // ends up at that index.
            ImageView iv = (ImageView) mRightFlipper.getChildAt(rightIx);
            if(iv == null) {
                iv = (ImageView) mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image, null);
                mRightFlipper.addView(iv);
            }
            return iv;
        }

        void decorateImageView(ImageView iv, BannerSubItem bsi) {
            // The sub-item travels as the view tag and the click handler reads it back, so a
            // reused view acts on its current sub-item rather than the one it held when the
            // listener was made.
            iv.setTag(bsi);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerSubItem subitem = (BannerSubItem) v.getTag();
                    if(subitem != null) {
                        mPageItem.getContext().reportItemClicked(mPosition, subitem.getItem(),
                                subitem.getItem().getUri());
                        Action.instance().doAction(v.getContext(), subitem.createActionParams());
                    }
                }
            });
        }

        /**
         * Clearing the tag and listener stops a placeholder from reporting clicks or starting an
         * action.
         */
        private void undecorateImageView(ImageView iv) {
            iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(R.drawable.ent_2x1_default));
            iv.setTag(null);
            iv.setOnClickListener(null);
        }

        /**
         * For example, with a 12-hour window, state (t,1,0), 2 left and 3 right items, and more
         * than 12 hours elapsed: left 1+1 is not below 2, so it wraps to 0; right becomes 1. Fresh
         * state (0,-1,-1) moves both sides to 0. An empty side gets 0, its placeholder.
         */
        void setCurrentImages(Vector<BannerSubItem> items) {
            Vector<BannerSubItem> leftVector = getLeftVector(items);
            Vector<BannerSubItem> rightVector = getRightVector(items);
            if(leftVector != null && rightVector != null) {
                long currentTs = System.currentTimeMillis();
                // The state is read only to decide the displayed children. It is written back only
                // when the window has elapsed.
                State st = getState();
                // Advance both flippers once the refresh window has elapsed
                if(currentTs - st.timestamp > mPageItem.REFRESH_WINDOW_MS) {
                    if(leftVector.size() > st.lastLeftIx + 1) {
                        st.lastLeftIx++;
                    }
                    else {
                        st.lastLeftIx = 0;
                    }
                    if(rightVector.size() > st.lastRightIx + 1) {
                        st.lastRightIx++;
                    }
                    else {
                        st.lastRightIx = 0;
                    }
                    st.timestamp = currentTs;
                    saveState(st);
                }
                mLeftFlipper.setDisplayedChild(st.lastLeftIx);
                mRightFlipper.setDisplayedChild(st.lastRightIx);
            }
        }

        /**
         * Keeps the original order, so the positions here match the child indexes that
         * loadFlippers assigned.
         */
        Vector<BannerSubItem> getLeftVector(Vector<BannerSubItem> items) {
            Vector<BannerSubItem> v = new Vector<BannerSubItem>();
            if(items != null) {
                Iterator<BannerSubItem> iter = items.iterator();
                while(iter.hasNext()) {
                    BannerSubItem bsi = iter.next();
                    if(bsi.isLeft()) {
                        v.add(bsi);
                    }
                }
            }
            return v;
        }

        /**
         * Selects items by isRight, and keeps the original order.
         */
        Vector<BannerSubItem> getRightVector(Vector<BannerSubItem> items) {
            Vector<BannerSubItem> v = new Vector<BannerSubItem>();
            if(items != null) {
                Iterator<BannerSubItem> iter = items.iterator();
                while(iter.hasNext()) {
                    BannerSubItem bsi = iter.next();
                    if(bsi.isRight()) {
                        v.add(bsi);
                    }
                }
            }
            return v;
        }

        // Keeps a default image when a side is empty and drops stale children
        private void removeRemainingFlipperImages(int leftIx, int rightIx) {
            // For example, leftIx 2 with 4 children from an earlier bind removes children 3 and
            // then 2. Removing from the end keeps the lower indexes valid. When leftIx is 0, child
            // 0 is kept as the default image and removal starts at 1.
            int lStart = leftIx;
            if(lStart == 0) {
                ImageView iv = (ImageView) mLeftFlipper.getChildAt(0);
                if(iv == null) {
                    iv = (ImageView) mPageItem.getContext().getLayoutInflater()
                            .inflate(R.layout.ent_banner_2x1_image, null);
                    mLeftFlipper.addView(iv);
                }
                undecorateImageView(iv);
                lStart++;
            }
            int childCount = mLeftFlipper.getChildCount();
            for(int l = childCount - 1; l >= lStart; l--) {
                mLeftFlipper.removeViewAt(l);
            }
            // The same trimming for the right flipper, reusing lStart as the start index.
            lStart = rightIx;
            if(lStart == 0) {
                ImageView iv = (ImageView) mRightFlipper.getChildAt(0);
                if(iv == null) {
                    iv = (ImageView) mPageItem.getContext().getLayoutInflater()
                            .inflate(R.layout.ent_banner_2x1_image, null);
                    mRightFlipper.addView(iv);
                }
                undecorateImageView(iv);
                lStart++;
            }
            childCount = mRightFlipper.getChildCount();
            for(int r = childCount - 1; r >= lStart; r--) {
                mRightFlipper.removeViewAt(r);
            }
        }

        /**
         * The preferences file is named after the runtime class's simple name. No saved string
         * gives (0,-1,-1), whose timestamp 0 forces the first display to index 0. An unreadable
         * string gives (0,0,0), which advances to 1 when a side has more than one item.
         */
        State getState() {
            SharedPreferences prefs = mPageItem.getContext()
                    .getSharedPreferences(mPageItem.getClass().getSimpleName(), Context.MODE_PRIVATE);
            String key = prefs.getString(mPageItem.itemKey(), "");
            State st;
            if(key.length() == 0) {
                st = new State(0, -1, -1);
            }
            else {
                st = new State(key);
                if(st.timestamp < 0) {
                    st = new State(0, 0, 0);
                }
            }
            return st;
        }

        void saveState(State st) {
            SharedPreferences prefs = mPageItem.getContext()
                    .getSharedPreferences(mPageItem.getClass().getSimpleName(), Context.MODE_PRIVATE);
            // commit writes synchronously, so the next getState in this process sees the new
            // indexes.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(mPageItem.itemKey(), st.serialize());
            ed.commit();
        }
    }

    /**
     * Registers a new TwoByOneFlipperItem with the container for each page item it is asked to
     * build.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new TwoByOneFlipperItem(page, item));
        }
    }
}
