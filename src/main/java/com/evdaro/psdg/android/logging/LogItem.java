package com.evdaro.psdg.android.logging;

import java.util.Date;

/**
 * One entry of a log file.
 */
public class LogItem {
	private String category;
	private LogUtils.LogLevel level;
	/**
	 * The Date is stored as given, not copied, so later changes to it show in the item.
	 */
	private Date timeStamp;
	private LogDetail detail;

	public void setCategory(String category) {
		this.category = category;
	}

	public void setLevel(LogUtils.LogLevel level) {
		this.level = level;
	}

	public LogDetail getDetail() {
		return detail;
	}

	/**
	 * The detail is shared, not copied, so its count can still change after it is set here.
	 */
	public void setDetail(LogDetail detail) {
		this.detail = detail;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
