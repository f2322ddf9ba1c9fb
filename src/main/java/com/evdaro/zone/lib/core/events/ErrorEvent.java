/*
 * Event carrying an error code string, a message, a message resource id and a flag read through
 * isUsingEmbeddedMessage.
 */
package com.evdaro.zone.lib.core.events;

public class ErrorEvent extends Event {
	public static final String ERROR = "com.evdaro.zone.lib.core.events.ErrorEvent.ERROR";
	public static final String FAULT = "com.evdaro.zone.lib.core.events.ErrorEvent.FAULT";
	
	private String mCode;
	private String mMessage;
	/**
	 * Stays 0 until setErrorResourceId is called.
	 */
	private int mErrorResourceId = 0;
	/**
	 * False by default; set by useEmbeddedMessage(boolean) and read by isUsingEmbeddedMessage.
	 */
	private boolean useEmbeddedMessage = false;
	
	public ErrorEvent() { super(); }
	
	public ErrorEvent(String type) { super(type); }

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public int getErrorResourceId() {
		return mErrorResourceId;
	}

	public void setErrorResourceId(int errorResourceId) {
		mErrorResourceId = errorResourceId;
	}

	public boolean isUsingEmbeddedMessage() {
		return useEmbeddedMessage;
	}

	public void useEmbeddedMessage(boolean useEmbeddedMessage) {
		this.useEmbeddedMessage = useEmbeddedMessage;
	}

}
