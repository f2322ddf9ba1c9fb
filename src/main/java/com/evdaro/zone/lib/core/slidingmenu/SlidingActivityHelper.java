package com.evdaro.zone.lib.core.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives an activity a SlidingMenu: the behind (menu) view is set in onCreate, the content view is
 * registered by setContentView, and onPostCreate puts the activity's view into the menu.
 */
public class SlidingActivityHelper {

	private static final String STATE_OPEN = "SlidingActivityHelper.open";
	private static final String STATE_SECONDARY = "SlidingActivityHelper.secondary";

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	private boolean mEnableSlide = true;
	private boolean mOnPostCreateCalled = false;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	/**
	 * Both setBehindContentView and setContentView must have been called in onCreate.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		if (mViewBehind == null || mViewAbove == null) {
			throw new IllegalStateException("Both setBehindContentView must be called "
					+ "in onCreate in addition to setContentView.");
		}
		mOnPostCreateCalled = true;
		mSlidingMenu.attachToActivity(mActivity, mEnableSlide);
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_OPEN)) {
			if (savedInstanceState.getBoolean(STATE_SECONDARY)) {
				mSlidingMenu.showSecondaryMenu(false);
			} else {
				mSlidingMenu.showMenu(false);
			}
		}
	}

	/**
	 * Whether the action bar slides with the content (the whole window slides) or stays (only the
	 * content view slides). Only before onPostCreate.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (mOnPostCreateCalled) {
			throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
		}
		mEnableSlide = slidingActionBarEnabled;
	}

	public View findViewById(int id) {
		return mSlidingMenu != null ? mSlidingMenu.findViewById(id) : null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_OPEN, mSlidingMenu.isMenuShowing());
		outState.putBoolean(STATE_SECONDARY, mSlidingMenu.isSecondaryMenuShowing());
	}

	public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
		mViewAbove = v;
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mViewBehind = view;
		mSlidingMenu.setMenu(mViewBehind);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu(true);
	}

	/**
	 * Back closes a showing menu.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
			return true;
		}
		return false;
	}
}
