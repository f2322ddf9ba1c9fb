package com.evdaro.psdg.android.logging;

import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import de.mindpipe.android.logging.log4j.LogCatAppender;

/**
 * The android-logging-log4j configurator, plus a prefix for the logcat tag (the logger name).
 */
public class LogConfigurator extends de.mindpipe.android.logging.log4j.LogConfigurator {

	private String mLogCatTagPrefix;

	public void setLogCatTagPrefix(String logCatTagPrefix) {
		mLogCatTagPrefix = logCatTagPrefix;
	}

	@Override
	public void configure() {
		super.configure();
		if (mLogCatTagPrefix == null) {
			return;
		}
		Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {
			Object appender = appenders.nextElement();
			if (appender instanceof LogCatAppender) {
				((LogCatAppender) appender).setTagLayout(new PatternLayout(mLogCatTagPrefix + "%c"));
			}
		}
	}
}
