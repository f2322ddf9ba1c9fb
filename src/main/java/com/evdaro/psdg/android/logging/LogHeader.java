package com.evdaro.psdg.android.logging;

import android.provider.Settings;

import com.evdaro.psdg.android.commons.Prefs;

/**
 * Header of a log file: who wrote it and on which channel.
 */
public class LogHeader {
	private String id;
	private String altId;
	private String channel;
	private String make;
	private String model;
	/** Whether repeats are added as new items; not written to the file. */
	private transient boolean addRedundant = true;

	/**
	 * The id is the device's ANDROID_ID, and altId is the advertisement id from prefs.
	 */
	public LogHeader(Prefs prefs, String channel) {
		this(Settings.Secure.getString(prefs.getContext().getContentResolver(), Settings.Secure.ANDROID_ID),
				prefs.getAdvertisementId(), channel, prefs.getMake(), prefs.getModel());
	}

	/**
	 * Values are stored as given, with no null checks.
	 */
	public LogHeader(String id, String alternateId, String channel, String manufacturer, String model) {
		this.id = id;
		this.altId = alternateId;
		this.channel = channel;
		this.make = manufacturer;
		this.model = model;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isAddRedundant() {
		return addRedundant;
	}

	public void setAddRedundant(boolean addRedundant) {
		this.addRedundant = addRedundant;
	}
}
