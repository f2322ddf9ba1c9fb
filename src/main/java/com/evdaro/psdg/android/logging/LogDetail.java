package com.evdaro.psdg.android.logging;

/**
 * What a log entry says, and how many times it was seen.
 */
public class LogDetail {
	private String desc;
	/**
	 * Starts at 1, so a new detail counts the sighting that created it.
	 */
	private int numberOfTimes = 1;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getNumberOfTimes() {
		return numberOfTimes;
	}

	public void setNumberOfTimes(int numberOfTimes) {
		this.numberOfTimes = numberOfTimes;
	}
}
