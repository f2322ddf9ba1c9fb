/*
 * Abstract activity that passes its own lifecycle on to child items and leaves it to subclasses to
 * decide how those items are shown. Every item passed to addItem gets onCreate. Only items also
 * registered through addToLifecycle get the start, resume, pause, stop and destroy calls.
 * mLifecycle records how far the activity has progressed, so initializeItems can bring items added
 * later up to that stage, and clearItems unwinds the same stages in reverse before emptying both
 * lists.
 */
package com.evdaro.psdg.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class DisplayableActivity extends Activity {
	/**
	 * Stage values grow with each step, so a check such as mLifecycle >= LIFECYCLE_ON_START also
	 * holds while the activity is resumed.
	 */
	protected static final int LIFECYCLE_NONE = 0;
	protected static final int LIFECYCLE_ON_CREATE = 2;
	protected static final int LIFECYCLE_ON_START = 4;
	protected static final int LIFECYCLE_ON_RESUME = 8;
	
	private int mLifecycle = LIFECYCLE_NONE;
	private ArrayList<DisplayableItem> mItems = new ArrayList<DisplayableItem>();
	/**
	 * Holds only items passed to addToLifecycle; an item that is only in mItems never receives
	 * start or any later callback.
	 */
	private ArrayList<DisplayableItem> mLifecycleItems = new ArrayList<DisplayableItem>();
	private Logger log = Logger.getLogger(DisplayableActivity.class);
	private LayoutInflater mInflater;
	
	protected int getLifecycle() {
		return this.mLifecycle;
	}
	
	public abstract void addToView(DisplayableItem item);
	protected abstract void clearView();
	protected abstract void refreshContent(boolean force, Bundle savedInstanceState);
	protected abstract void refreshView();
	public abstract void updateItemView(DisplayableItem item);
	
	protected void addItem(DisplayableItem item) {
		log.debug(item.toString());
		mItems.add(item);
	}

	/**
	 * Replays the callbacks that items missed when the lists were filled after the activity had
	 * already advanced; for example, while resumed (8) all three checks pass, so items get
	 * onCreate, then onStart, then onResume.
	 */
	protected void initializeItems(Bundle savedInstanceState) {
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mItems) {
				item.onCreate(this, savedInstanceState);
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStart();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onResume();
			}
		}
	}

	/**
	 * Pause, stop and destroy run only as far as the current stage reached, so items are torn down
	 * in the reverse of the order in which they were brought up.
	 */
	protected void clearItems() {
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onPause();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStop();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onDestroy();
			}
		}
		mItems.clear();
		mLifecycleItems.clear();
	}
	
	public void addToLifecycle(DisplayableItem item) {
		mLifecycleItems.add(item);
	}
	
	@Override
	public LayoutInflater getLayoutInflater() {
		// Null until onCreate has run, because the inflater is fetched there.
		return mInflater;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLifecycle = LIFECYCLE_ON_CREATE;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (DisplayableItem item : mItems) {
			item.onCreate(this, savedInstanceState);
		}
	}

	public void onStart() {
        super.onStart();
        mLifecycle = LIFECYCLE_ON_START;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStart();
		}
    }
	
	public void onResume() {
        super.onResume();
        mLifecycle = LIFECYCLE_ON_RESUME;
		for (DisplayableItem item : mLifecycleItems) {
			item.onResume();
		}
    }
	
	public void onPause() {
        super.onPause();
        mLifecycle = LIFECYCLE_ON_START;
		for (DisplayableItem item : mLifecycleItems) {
			item.onPause();
		}
    }
	
	public void onStop() {
        super.onStop();
        mLifecycle = LIFECYCLE_ON_CREATE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStop();
		}
    }
	
	public void onDestroy() {
		super.onDestroy();
		mLifecycle = LIFECYCLE_NONE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onDestroy();
		}
		mItems.clear();
		mLifecycleItems.clear();
	}

}
