package com.evdaro.zone.lib.core.action;

import android.content.Intent;
import android.os.Bundle;

/**
 * Metadata (parameters) describing an action
 *
 */
public class Params {
	//String defining the type of action
	private String mAction = null;
	//Uri string for action (generally a URL, page, or Zone-Page identifier.)
	private String mUri = null;
	//Simple string containing extraneous data (usually from a Zone "extra" parameter.)
	private String mExtra = null;
	//Identifies source of action, usually the zone-page ID.
	private String mContent = null;
	
	//Extras for Intent....Will often be null
	private Bundle mExtras = null;

	/**
	 * Static, so one launch source is shared by every Params instance and across callers.
	 */
	private static String LAUNCH_SOURCE = null;

	private Intent mIntent = null;

	private String mImageTag = null;
	
	
	public Params() {}
	
	public Params(String action, String uri, String extra, String content, Bundle extras) {
		mAction = action;
		mUri = uri;
		mExtra = extra;
		mContent = content;
		mExtras = extras;
	}

	/**
	 * Only the intent is set; action, uri and the other fields stay null, so getUri() returns null
	 * for these params.
	 */
	public Params(Intent i) {
		this.mIntent = i;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		this.mUri = uri;
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		this.mExtra = extra;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public Bundle getExtras() {
		return mExtras;
	}

	public void setExtras(Bundle extras) {
		this.mExtras = extras;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public void setIntent(Intent mIntent) {
		this.mIntent = mIntent;
	}
	
	public String getImageTag() {
		return mImageTag;
	}

	public void setImageTag(String imageTag) {
		this.mImageTag = imageTag;
	}

	@Override
	public String toString() {
		// Starts from Object.toString(), so the output begins with the class name and hash code.
		final StringBuilder sb = new StringBuilder(super.toString());
		sb.append(";action=").append(mAction);
		sb.append(";uri=").append(mUri);
		sb.append(";extra=").append(mExtra);
		sb.append(";content=").append(mContent);
		// The label repeats ";extra=": the first is the string extra, this one the Bundle.
		sb.append(";extra=").append(mExtras);
		sb.append(";intent=").append(mIntent);
		if (mIntent != null) {
			// Appended straight after the intent's own toString with no separator.
			sb.append(mIntent.toUri(0));
		}
		return sb.toString();
	}

	public static String getLaunchSource() {
		return LAUNCH_SOURCE;
	}

	public static void setLaunchSource(String zoneSource) {
		LAUNCH_SOURCE = zoneSource;
	}

}
