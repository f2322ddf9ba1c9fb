package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.UserViewable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * One entry that can show itself in a page and receive lifecycle callbacks from a
 * DisplayableActivity. An item may hold sub items (shown inside it, e.g. by a HeaderItem).
 */
public abstract class DisplayableItem {
	private final Logger log = Logger.getLogger(DisplayableItem.class);
	private static long sLastId = 0;
	private long mId = -1;
	private DisplayableActivity mContext = null;
	private DisplayableItem mParentItem = null;
	private List<DisplayableItem> mSubListItems = null;
	private View mLastView = null;
	private boolean mViewValid = false;

	protected static long assignId() {
		// Pre-increment, so the first id is 1.
		return ++sLastId;
	}

	protected DisplayableItem() {
		this.mId = assignId();
	}

	public DisplayableActivity getContext() {
		return mContext;
	}

	public long getId() {
		return this.mId;
	}

	public boolean isEnabled() {
		return true;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
	public abstract int getViewType();
	public abstract UserViewable getUserViewableItem();

	/**
	 * Params for running this item's action, taken from the item's action, uri and extra.
	 */
	public Params createActionParams() {
		UserViewable item = getUserViewableItem();
		// getUserViewableItem must not return null here.
		return new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
	}

	/**
	 * Redraws into an existing view in place. A getView that returns a new view instead of
	 * reusing convertView is only logged, and that new view is never shown.
	 */
	public void updateView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			View view = getView(position, convertView, parent);
			if (view != convertView) {
				log.error("Error: updateView did not return convertView for " + getId());
			}
		}
	}

	/**
	 * The last view drawn for this item stays valid until invalidateView is called.
	 */
	public boolean isViewValid(View view) {
		// True only for the same view object. A recycled view now showing another item fails the
		// check.
		return mViewValid && view == mLastView;
	}

	public void invalidateView() {
		mViewValid = false;
	}

	public View getLastView() {
		return mLastView;
	}

	public void setLastView(View v) {
		mLastView = v;
		// Setting null also marks the view invalid.
		mViewValid = (v != null);
	}

	public DisplayableItem getParentItem() {
		return mParentItem;
	}

	/**
	 * Null until a sub item is added.
	 */
	public List<DisplayableItem> getSubListItems() {
		return mSubListItems;
	}

	public void addSubListItems(DisplayableItem child) {
		// Created on first add, so a leaf item's list stays null.
		if (mSubListItems == null) {
			mSubListItems = new ArrayList<DisplayableItem>();
		}
		mSubListItems.add(child);
		// Does not call onCreate on the child; it gets that through the parent's onCreate.
		child.mParentItem = this;
	}

	/**
	 * Shows the item's "highlight" view (a notified item) and marks the view activated.
	 */
	protected void doHighLighting(View v) {
		setHighlighting(v, true);
	}

	protected void removeHighlighting(View v) {
		setHighlighting(v, false);
	}

	private static void setHighlighting(View v, boolean on) {
		// A view without a highlight child still gets the activated state.
		View highlight = v.findViewById(R.id.highlight);
		if (highlight != null) {
			// INVISIBLE rather than GONE keeps the space, so the layout does not shift when
			// highlighting toggles.
			highlight.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		}
		v.setActivated(on);
	}

	public void onItemClick(View view, int position, long id) {
	}

	/**
	 * Subclasses that override this must call super, or getContext stays null. Sub items are
	 * created together with their parent, since the activity only holds the top-level items.
	 */
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		this.mContext = context;
		if (mSubListItems != null) {
			for (DisplayableItem item : mSubListItems) {
				item.onCreate(context, savedInstanceState);
			}
		}
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

}
