/*
 * Pairs a log header with a log item through plain getters and setters, and prints as the header's
 * channel.
 */
package com.evdaro.psdg.android.logging;

public class LogMessage {
	private LogHeader header;
	private LogItem item;

	public LogHeader getHeader() {
		return (header);
	}

	public void setHeader(LogHeader header) {
		this.header = header;
	}

	public LogItem getItem() {
		return (item);	
	}

	public void setItem(LogItem item) {
		this.item = item;
	}

	public String toString() {
		// Stays empty when no header is set, so the item never affects the printed text.
		String msg = "";
		if (header != null) {
			msg = header.getChannel();
		}
		return msg;
	}
}
