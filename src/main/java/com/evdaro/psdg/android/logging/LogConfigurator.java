package com.evdaro.psdg.android.logging;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import de.mindpipe.android.logging.log4j.LogCatAppender;

/**
 * The android-logging-log4j configurator, plus a prefix for the logcat tag (the logger name).
 * With the file appender, the LogMessages logged at SPRINT level also go to the channel files of
 * LogUtils in the log file's folder.
 */
public class LogConfigurator extends de.mindpipe.android.logging.log4j.LogConfigurator {

	private String mLogCatTagPrefix;
	/**
	 * Insertion order is kept, so levels are applied in the order they were set. A second set for
	 * the same logger replaces the first.
	 */
	private final Map<String, Level> mLevels = new LinkedHashMap<String, Level>();

	public void setLogCatTagPrefix(String logCatTagPrefix) {
		mLogCatTagPrefix = logCatTagPrefix;
	}

	/** Kept until configure, whose reset would wipe a level set now. */
	@Override
	public void setLevel(String loggerName, Level level) {
		mLevels.put(loggerName, level);
	}

	@Override
	public void configure() {
		// Must run first: it resets the configuration, and the levels and extra appender below are
		// added on top of it.
		super.configure();
		for (Map.Entry<String, Level> entry : mLevels.entrySet()) {
			super.setLevel(entry.getKey(), entry.getValue());
		}
		if (isUseFileAppender()) {
			// The channel files go in the log file's folder. For a bare file name, getParentFile
			// gives null.
			Logger.getRootLogger().addAppender(new LogMessageAppender(new File(getFileName()).getParentFile()));
		}
		// Without a prefix, the logcat tag stays as the base configurator left it.
		if (mLogCatTagPrefix == null) {
			return;
		}
		Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {
			Object appender = appenders.nextElement();
			// Only logcat appenders get the tag layout. For example, prefix "App/" and logger
			// "a.b" give the tag "App/a.b".
			if (appender instanceof LogCatAppender) {
				((LogCatAppender) appender).setTagLayout(new PatternLayout(mLogCatTagPrefix + "%c"));
			}
		}
	}

	/** Hands the LogMessages of SPRINT level events to LogUtils.logExtra. */
	static class LogMessageAppender extends AppenderSkeleton {
		private final File mParentDir;

		LogMessageAppender(File parentDir) {
			mParentDir = parentDir;
			// Events below SPRINT never reach append.
			setThreshold(SprintLevel.SPRINT);
		}

		@Override
		protected void append(LoggingEvent event) {
			// Other message objects at this level are dropped.
			if (event.getMessage() instanceof LogMessage) {
				LogMessage msg = (LogMessage) event.getMessage();
				// With no header the third argument is true, the same as a header left at its
				// default.
				LogUtils.logExtra(mParentDir, msg, msg.getHeader() == null || msg.getHeader().isAddRedundant());
			}
		}

		@Override
		public boolean requiresLayout() {
			// append never formats the event, so no layout is needed.
			return false;
		}

		@Override
		public void close() {
		}
	}
}
