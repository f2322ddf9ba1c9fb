/*
 * TextView that reads the ttfName XML attribute and maps it to one of the CustomTypeface font
 * files, loading it through the shared CustomTypeface cache; it mirrors the button variant in
 * ButtonStyle.
 */
package com.evdaro.zone.lib.core.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;

import org.apache.log4j.Logger;

public class CustomTextView extends TextView {
	private static Logger          log          = Logger.getLogger( CustomTextView.class );
	private Context mContext = null;
	private static String mFonts="fonts/";
	private String mTtfName = null;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The TypedArray is recycled right after the one string is read, since it is a pooled
		// resource.
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		mTtfName = a.getString(R.styleable.CustomTextView_ttfName);
		a.recycle();
		// The layout editor preview keeps the default typeface because asset fonts are not loaded
		// there.
		if(!isInEditMode()) {
		  init(mTtfName);		  
		}
	}
	
	/**
	 * Case-insensitive match on five names; null or an unrecognised value such as "medium" yields
	 * CTV_NORMAL.
	 */
	private void init(String font) {
		if(font != null) {
			if(font.equalsIgnoreCase("bold")) {
				setNewTypeFace(CustomTypeface.CTV_BOLD);
			} else if(font.equalsIgnoreCase("italic")) {
				setNewTypeFace(CustomTypeface.CTV_ITALIC);
			} else if(font.equalsIgnoreCase("bolditalic")) {
				setNewTypeFace(CustomTypeface.CTV_BOLDITALIC);
			} else if(font.equalsIgnoreCase("light")) {
				setNewTypeFace(CustomTypeface.CTV_LIGHT);
			} else if(font.equalsIgnoreCase("lightitalic")) {
				setNewTypeFace(CustomTypeface.CTV_LIGHTITALIC);
			} else {
				setNewTypeFace(CustomTypeface.CTV_NORMAL);
			}
		} else {
			setNewTypeFace(CustomTypeface.CTV_NORMAL);
		}
	}
	
	private void setNewTypeFace(String fontName){
	  Typeface newFont = CustomTypeface.createFont(fontName, mContext);
		setTypeface(newFont);
	}
}
