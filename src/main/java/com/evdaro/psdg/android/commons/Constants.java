package com.evdaro.psdg.android.commons;

public class Constants {
	public static final int ESN_SYSTEM_PROPERTY = 3;
	public static final int PRL_SYSTEM_PROPERTY = 25;
	public static final int MDN_SYSTEM_PROPERTY = 1;
	public static final int NAI_SYSTEM_PROPERTY = 2;
	public static final int MEID_SYSTEM_PROPERTY = 30;
	public static final int MSID_SYSTEM_PROPERTY = 35;
	public static final int MAKE_SYSTEM_PROPERTY = 40;
	public static final int MODEL_SYSTEM_PROPERTY = 45;
	public static final int RESELLER_SYSTEM_PROPERTY = 420;

	public static final int VER_ZONE_FLOW_DEPRECATED = 3100;

	public static final String LOGS_DIR = "LOGS/";
	public static final String DOT = ".";
	public static final String GZ_EXTENSION = ".log.gz";
	public static final String _LOG = "_LOG";

	// The branded updater
	public static final String INSTALLER_PACKAGE = "com.evdaro.ce.updater.UpdaterForgroundService";
	public static final String INSTALLER_COMPONENT = "com.evdaro.ce.updater";
	public static final String UPDATER_PACKAGE_NAME = "com.evdaro.ce.updater";

	public static final int CURRENT_SPRINT_INSTALLER_VERSION = 3000;

	public static final String SPRINT_INSTALLER_PACKAGE = "com.evdaro.ce.updater";
	public static final String ACTION_ZONE_APP_UPGRADE = "com.evdaro.action.UPGRADE_APP";
	public static final String ACTION_INSTALLER_SERVICE = "com.evdaro.action.INSTALLER_SERVICE";
	public static final String EXTRA_NOTIFICATION_ID = "com.evdaro.ce.updater.NOTIFICATION_ID";
	public static final String EXTRA_NO_PROMPT = "com.evdaro.ce.updater.EXTRA_NO_PROMPT";
	public static final String EXTRA_NEEDS_RETRY = "com.evdaro.ce.updater.NEEDS_RETRY";
	public static final int CLIENT_MESSAGE = 8888;

	public static final long INTERVAL_1_SECOND = 1000;
	// Interval Definitions
	public static final long INTERVAL_2_SECONDS = 2000;
	/**
	 * Int arithmetic is enough here. One day is 86,400,000 ms and one week is 604,800,000 ms, both
	 * below Integer.MAX_VALUE.
	 */
	public static final long INTERVAL_1_MINUTE = 60 * 1000;
	public static final long INTERVAL_1_HOUR = 60 * 60 * 1000;
	public static final long INTERVAL_1_DAY = 24 * 60 * 60 * 1000;
	public static final long INTERVAL_1_WEEK = 7 * 24 * 60 * 60 * 1000;
	/**
	 * The 30L is needed because 30 days is 2,592,000,000 ms, which overflows int.
	 */
	public static final long INTERVAL_1_MONTH = 30L * 24 * 60 * 60 * 1000;
	/**
	 * Equals INTERVAL_1_DAY.
	 */
	public static final long INTERVAL_24_HOURS = 60 * 60 * 1000 * 24;
	public static final long INTERVAL_2_MINUTES = 60 * 1000 * 2;

	public static final String MAKE = "make";
	public static final String MODEL = "model";

	/**
	 * Key looked up in each command object to find its handler in CommandActivity.
	 */
	public static final String JSON_FIELD_COMMAND = "cmd";
	public static final String JSON_FIELD_COMMANDS = "cmds";

	public static final String DEFAULT_ICON = "icon.png";
	public static final String ALERT_ICON = "alert_icon.png";
	public static final String APP_NAME = "app.name";
	public static final String DETAIL_INFO = "detail.info";
	public static final String APP_UPDATE_URL = "url";
	public static final String YES = "y";
	public static final String SPRINT_EXTRA = "SPRINT_EXTRA";
	public static final String SPRINT = "sprint";
	public static final String GCM_SERVICE_NAME = "com.evdaro.gcm.service";

	public static final String NO_PRIVACY_POLICY = "no_privacy_statement";
	public static final String NO_UPGRADE_DIALOG = "no_upgrade_dialog";
	public static final String APP_CONNECTING = "connecting";
	/**
	 * Extra read by CommandActivity: decrypted when the key resource name is set, otherwise parsed
	 * as plain JSON.
	 */
	public static final String EXTRA_COMMAND = "com.evdaro.psdg.extra.COMMAND";
	public static final String EXTRA_SIGNATURE = "com.evdaro.psdg.extra.SIGNATURE";

	public static final String HTML_BR = "<br/>";
	public static final String HTML_OPEN_B = "<b>";
	public static final String HTML_CLOSE_B = "</b>";
	public static final String APP_UPGRADE_NOTIFICATION_PERIOD = "appUpgradeNotificationPeriod";
	public static final String APP_UPGRADE_SUMMARY = "appUpgradeSummary";
	public static final String ZONE_ID = "zoneId";
	/**
	 * Extra holding plain JSON commands, read only when unencrypted commands are allowed.
	 */
	public static final String EXTRA_DEV_COMMAND = "com.evdaro.psdg.extra.DEV_COMMAND";

	public static final int FONT_SIZE_DEFAULT = 0;
	public static final int FONT_SIZE_SMALL = 1;
	public static final int FONT_SIZE_MEDIUM = 2;
	public static final int FONT_SIZE_LARGE = 3;
}
