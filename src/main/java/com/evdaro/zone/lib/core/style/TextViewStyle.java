/*
 * Applies brand-configured text color and size to a TextView, rereading them through CachedStyle
 * whenever the brand data instance changes.
 */
package com.evdaro.zone.lib.core.style;

import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

public class TextViewStyle extends CachedStyle {
	
	private Integer mTextColor = null;
	private Float mTextSize = null;
	
	public TextViewStyle(String resName) {
		super(resName);
	}

	/**
	 * checkCache runs first so the fields reflect the current brand data.
	 */
	public final void apply(TextView view) {
		checkCache();
		applyStyles(view);
	}
	
	/**
	 * Null fields leave the view's own color or size untouched; size is interpreted as sp.
	 */
	protected void applyStyles(TextView view) {
      if (mTextColor != null) {
      	view.setTextColor(mTextColor);
      }
     	if (mTextSize != null) {
     		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
      }
	}
	
	@Override
	protected void updateStyles(JSONObject styleObject) {
		if (styleObject == null) {
			mTextColor = null;
			mTextSize = null;
		} else {
			mTextColor = parseColor(styleObject, "textColor", null);
			mTextSize = parseSize(styleObject, "textSize", null);
		}
	}
}
