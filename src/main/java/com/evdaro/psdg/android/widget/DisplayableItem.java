/*
 * Base class for one row of a displayable list: subclasses build the row view and report a view
 * type. The lifecycle hooks here do nothing, except onCreate, which records the owning activity as
 * mContext.
 */
package com.evdaro.psdg.android.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.apache.log4j.Logger;

public abstract class DisplayableItem {
	private final Logger log = Logger.getLogger(DisplayableItem.class);
	/**
	 * Shared by all instances in the process, so the no-argument constructor hands out 1, 2, 3 and
	 * so on.
	 */
	private static long sLastId = 0;
	private long mId = -1;
	DisplayableActivity mContext = null;
	
	protected static long assignId() {
		return ++sLastId;
	}
	
	protected DisplayableItem() {
		this.mId =  assignId();
	}
	
	protected DisplayableItem(long id) {
		this.mId = id;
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
	
	/**
	 * Rebinds a row that is already on screen in place; with a null convertView nothing happens,
	 * and a getView that returns a different view is only logged.
	 */
	public void updateView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			View view = getView(position, convertView, parent);
			if (view != convertView) {
				log.error("Error: updateView did not return convertView for " + getId());
			}
		}
	}
	
	public void onItemClick(View view, int position, long id) {
	}
	
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		this.mContext = context;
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
