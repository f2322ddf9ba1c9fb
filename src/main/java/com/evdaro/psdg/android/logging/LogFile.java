package com.evdaro.psdg.android.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of one gzip JSON log file: the header and its entries.
 */
public class LogFile {
	private LogHeader logHeader;
	/**
	 * There is no setter, so entries are added to the returned list itself.
	 */
	private List<LogItem> logs = new ArrayList<LogItem>();

	public void setLogHeader(LogHeader logHeader) {
		this.logHeader = logHeader;
	}

	public List<LogItem> getLogs() {
		return logs;
	}
}
