/*
 * Event for location client connect and disconnect and disabled location, optionally carrying
 * coordinates.
 */
package com.evdaro.zone.lib.core.events;

public class LocationEvent extends Event {
	public static String CLIENT_DISCONNECTED = "LocationEvent.CLIENT_DISCONNECTED";
	public static String CLIENT_CONNECTED = "LocationEvent.CLIENT_CONNECTED";
	public static String LOCATION_DISABLED = "LocationEvent.LOCATION_DISABLED";
	/**
	 * Both coordinates stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;
	
	public LocationEvent() { super(); }
	
	public LocationEvent(String type) { super(type); }

	public double getLatitude() {
		return latitude;
	}
	/**
	 * Returns this so calls chain, e.g. new
	 * LocationEvent(type).setLatitude(1.5).setLongitude(2.5).
	 */
	public LocationEvent setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}
	public double getLongitude() {
		return longitude;
	}
	public LocationEvent setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}
}
