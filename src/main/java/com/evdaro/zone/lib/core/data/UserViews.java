package com.evdaro.zone.lib.core.data;

import java.util.HashSet;

/**
 * 
 * UserViews keeps track of views for the user. These are simple Strings, which are id's from various UserViewable's.
 * 
 */
public class UserViews {
	private HashSet<String> mViews;

	public UserViews() {
		mViews = new HashSet<String>();
	}

	public boolean isViewed(String id) {
		return mViews.contains(id);
	}

	public boolean isViewed(UserViewable viewable) {
		return isViewed(viewable.getId());
	}
	
	public void addView(String id) {
		mViews.add(id);
	}
	
	public void addView(UserViewable viewable) {
		addView(viewable.getId());
	}
}
