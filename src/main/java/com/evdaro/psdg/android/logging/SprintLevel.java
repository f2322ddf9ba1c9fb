/*
 * Adds a custom log4j level named SPRINT with value 25000, ranking between log4j's INFO (20000)
 * and WARN (30000). The static toLevel overloads recognise SPRINT by name or value before
 * deferring to Level.toLevel.
 */
package com.evdaro.psdg.android.logging;

import java.util.Locale;

import org.apache.log4j.Level;

/**
 * Defines custom level levels for log4j
 */
public class SprintLevel extends Level {
	private static final long serialVersionUID = -4068956786873491406L;
	/**
	 * Value of SPRINT logging level
	 */
	public final static int SPRINT_INT = 25000;

	private static final String SPRINT_MSG = "SPRINT";

	public static final Level SPRINT = new SprintLevel(SPRINT_INT,
			SPRINT_MSG, 7);

	/**
	 * Instantiate a SprintLevel.
	 */
	protected SprintLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * The one-argument overloads go through this class's two-argument versions and use DEBUG for
	 * input that is not recognised.
	 */
	public static Level toLevel(String sArg) {
		// Matching is case-insensitive through default-locale upper-casing, so "sprint" also
		// yields SPRINT.
		if (sArg != null && sArg.toUpperCase(Locale.getDefault()).equals(SPRINT_MSG))
			return SPRINT;
		return toLevel(sArg, Level.DEBUG);
	}

	public static Level toLevel(int val) {
		if (val == SPRINT_INT)
			return SPRINT;
		return toLevel(val, Level.DEBUG);
	}

	public static Level toLevel(int val, Level defaultLevel) {

		switch (val) {

		case SPRINT_INT:
			return SPRINT;
		default:
			return Level.toLevel(val, defaultLevel);
		}
	}

	public static Level toLevel(String sArg, Level defaultLevel) {
		if (sArg != null && sArg.toUpperCase(Locale.getDefault()).equals(SPRINT_MSG))
			return SPRINT;
		return Level.toLevel(sArg, defaultLevel);
	}

}
