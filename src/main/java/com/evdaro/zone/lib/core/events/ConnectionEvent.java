package com.evdaro.zone.lib.core.events;

import android.net.NetworkInfo;

/**
 * Event corresponding to connection status changes
 */
public class ConnectionEvent extends DataEvent<NetworkInfo>{
	
	// The constant event types
	
	/** Connection found */
	public static final String CONNECTION_FOUND = "com.evdaro.zone.lib.core.events.ConnectionEvent.CONNECTION_FOUND";
	
	/** Connection lost */
	public static final String CONNECTION_LOST = "com.evdaro.zone.lib.core.events.ConnectionEvent.CONNECTION_LOST";

	/**
	 * data is the NetworkInfo of the change. type is CONNECTION_FOUND or CONNECTION_LOST.
	 */
	public ConnectionEvent(String type, NetworkInfo data)
	{
		super(type, data);
	}

	@Override
	public String toString()
	{
		// hashCode is included to tell apart events with equal data.
		return "ConnectionEvent [data=" + getData() + ", type=" + type
				+ ", hashCode()=" + hashCode() + "]";
	}
	
}
