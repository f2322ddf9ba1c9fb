/*
 * Holds one style as a tag plus a map from attribute names to values. The two-argument constructor
 * keeps the given map by reference, so setAttribute and edits made through getAttributes change
 * that same map; the tag-only form starts with an empty one.
 */
package com.evdaro.zone.lib.core.data;

import java.util.HashMap;

/**
 * A single style: a tag with its attributes.
 */
public class Style {
	public static final long NO_KEY = -1;
	private String mTag;
	private HashMap<String, String> mAttributes;

	public Style(String tag, HashMap<String, String> attributes) {
		mTag = tag;
		mAttributes = attributes;
	}

	public Style(String tag) {
		this(tag, new HashMap<String, String>());
	}
	
	public String getTag() {
		return mTag;
	}
	
	public void setTag(String tag) {
		mTag = tag;
	}
	
	public HashMap<String, String> getAttributes() {
		return mAttributes;
	}

	/**
	 * Returns null for a name that has no attribute.
	 */
	public String getAttribute(String name) {
		return mAttributes.get(name);
	}
	
	public void setAttributes(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}
	
	public void setAttribute(String name, String value) {
		mAttributes.put(name, value);
	}
}
