/*
 * Adapter that feeds a flat list of items to a ListView, with per-position side lists for the
 * enabled flag and the view-type index. addToView appends an item and its enabled flag, but the
 * view-type indexes are filled only by getViewTypeCount, so getItemViewType works only after that
 * method has run over the current items. clear empties all the lists and can also tell the list
 * that its data is invalid.
 */
package com.evdaro.psdg.android.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class DisplayableItemListAdapter extends BaseAdapter {
	public static final int INDEX_NOT_FOUND = -1;
	
	private ArrayList<DisplayableItem> mViewItems = new ArrayList<DisplayableItem>();
	private ArrayList<Integer> mViewTypeIndexByPosition = new ArrayList<Integer>();
	private ArrayList<Boolean> mEnabledByPosition = new ArrayList<Boolean>();
	/**
	 * Becomes false once any added item reports itself disabled; only clear sets it back to true.
	 */
	private boolean mAreAllItemsEnabled = true;

	public Iterable<DisplayableItem> getViewItems() {
		return mViewItems;
	}

	public DisplayableItem get(int position) {
		return mViewItems.get(position);
	}

	public void addToView(DisplayableItem item) {
		mViewItems.add(item);
		boolean isEnabled = item.isEnabled();
		mEnabledByPosition.add(isEnabled);
		mAreAllItemsEnabled = mAreAllItemsEnabled&&isEnabled;
	}

	/**
	 * Matches by identity rather than equals, scanning from the start, and returns INDEX_NOT_FOUND
	 * when the item is absent.
	 */
	public int getIndexOf(DisplayableItem item) {
		int result = 0;
		for (DisplayableItem viewItem : mViewItems) {
			if (item == viewItem) {
				return result;
			}
			result++;
		}
		return INDEX_NOT_FOUND;
	}
	
	/**
	 * Without flush, attached views are not notified of the change.
	 */
	public void clear(boolean flush) {
		this.mViewItems.clear();
		this.mViewTypeIndexByPosition.clear();
		this.mEnabledByPosition.clear();
		this.mAreAllItemsEnabled = true;
		if (flush) {
			notifyDataSetInvalidated();
		}
	}
	
	public void clear() {
		clear(false);
	}
	
	@Override
	public int getCount() {
		return mViewItems.size();
	}

	@Override
	public Object getItem(int position) {
		Object result = mViewItems.get(position);
		return result;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		DisplayableItem item = mViewItems.get(position);
		long result = -1;
		if (item != null) {
			result = item.getId();
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = mViewItems.get(position).getView(position, convertView, parent);
		return result;
	}

	@Override
	public int getItemViewType(int position) {
		return mViewTypeIndexByPosition.get(position);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return mEnabledByPosition.get(position);
	}

	/**
	 * Maps arbitrary item view types to dense indexes in the order first seen and rebuilds the
	 * per-position list; for example, types 7, 3, 7, 9 give indexes 0, 1, 0, 2 and a count of 3.
	 * An empty adapter reports 1, because ListView rejects a count below one.
	 */
	@Override
	public int getViewTypeCount() {
		mViewTypeIndexByPosition.clear();
		int lastIndex = -1;
		SparseArray<Integer> viewTypeToIndex = new SparseArray<Integer>();
		Integer index;
		for (DisplayableItem item : mViewItems) {
			int viewType = item.getViewType();
			index = viewTypeToIndex.get(viewType);
			if (index == null) {
				index = ++lastIndex;
				viewTypeToIndex.put(viewType, index);
			}
			mViewTypeIndexByPosition.add(index);
		}
		int result = lastIndex + 1;
		if (result == 0) {
			result = 1;
		}
		return result;
	}
}
