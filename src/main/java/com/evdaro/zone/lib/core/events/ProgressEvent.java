package com.evdaro.zone.lib.core.events;

/**
 * A event to monitor the loading progress
 * 
 */
public class ProgressEvent extends Event
{

	/**
	 * Event type names are fully qualified so they cannot collide with type strings of other event
	 * classes.
	 */
	public static final String START = "com.evdaro.zone.lib.core.events.ProgressEvent.START";
	public static final String CANCEL = "com.evdaro.zone.lib.core.events.ProgressEvent.CANCEL";
	public static final String PROGRESS = "com.evdaro.zone.lib.core.events.ProgressEvent.PROGRESS";
	public static final String COMPLETE = "com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE";

	/** the number of bytes downloaded */
	private Integer bytesLoaded;
	/** the total number of bytes being downloaded */
	private Integer bytesTotal;
	/** any message requiring progress shown */
	private String message;

	public ProgressEvent()
	{
		super();
	}
	
	public ProgressEvent(String type)
	{
		super(type);
	}

	/**
	 * Null until set; listeners must not assume a START or CANCEL event carries byte counts.
	 */
	public Integer getBytesLoaded()
	{
		return bytesLoaded;
	}

	public void setBytesLoaded(Integer bytesLoaded)
	{
		this.bytesLoaded = bytesLoaded;
	}

	public Integer getBytesTotal()
	{
		return bytesTotal;
	}

	public void setBytesTotal(Integer bytesTotal)
	{
		this.bytesTotal = bytesTotal;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

}
