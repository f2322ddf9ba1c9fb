/*
 * Abstract base for items shown to the user, whose subclasses supply identity, display text,
 * stylesheet, template and image. It keeps only a viewed flag, which stays false until setViewed
 * changes it, and a raw template that is empty unless overridden.
 */
package com.evdaro.zone.lib.core.data;

public abstract class UserViewable {

	private boolean mViewed = false;
	
	// To be implemented by derived types
	public abstract String getUri();
	public abstract String getType();
	public abstract String getAction();
	public abstract String getId();
	public abstract long getKey();
	public abstract String getUserViewableType();
	
	public abstract String getHeader();
	public abstract String getTitle();
	public abstract String getText();
	public abstract String getExtra();
	
	public abstract Stylesheet getStylesheet();
	public abstract String getTemplate();
	public abstract Image getImage();
	
	public boolean hasBeenViewed() {
		return mViewed;
	}
	
	public void setViewed(boolean viewed) {
		mViewed = viewed;
	}
	
	public String getRawTemplate() {
		return "";
	}
}
