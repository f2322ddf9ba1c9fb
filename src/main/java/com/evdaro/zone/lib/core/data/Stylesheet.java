/*
 * Collects Styles keyed by tag, with a dirty flag that starts true. setId, setStyles and addStyle
 * set the flag, only setIsDirty clears it, and edits made through getStyles leave it alone.
 */
package com.evdaro.zone.lib.core.data;

import java.util.HashMap;

/**
 * Stylesheet is a container of Styles.
 */
public class Stylesheet {
	private String mId;
	private HashMap<String, Style> mStyles;
	private boolean mDirty = true;
	
	public Stylesheet(String id, HashMap<String, Style> styles) {
		mId = id;
		mStyles = styles;
	}
	
	public Stylesheet(String id) {
		this(id, new HashMap<String, Style>());
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
		mDirty = true;
	}
	
	public HashMap<String, Style> getStyles() {
		return mStyles;
	}
	
	public void setStyles(HashMap<String, Style> styles) {
		mStyles = styles;
		mDirty = true;
	}
	
	/**
	 * A style whose tag is already present replaces the old one.
	 */
	public void addStyle(Style style) {
		mStyles.put(style.getTag(), style);
		mDirty = true;
	}
	
	/**
	 * With create true, a missing tag gets a new empty Style that is returned but not stored, so
	 * it must be passed to addStyle to keep it; the dirty flag is unchanged.
	 */
	public Style getStyle(String tag, boolean create) {
		Style result = mStyles.get(tag);
		if (result == null && create) {
			result = new Style(tag, new HashMap<String, String>());
		}
		return result;
	}
	
	public boolean isDirty() {
		return mDirty;
	}
	
	public void setIsDirty(boolean isDirty) {
		mDirty = isDirty;
	}
}
