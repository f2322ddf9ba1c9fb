/*
 * Same dialog behavior as RefreshDialogActivity under a separate class with its own logger.
 */
package com.evdaro.zone.lib.core;

import org.apache.log4j.Logger;

public class RefreshDialogActivityFromFun extends RefreshDialogActivity {
	
	private final Logger log = Logger.getLogger(RefreshDialogActivityFromFun.class);
	
}
