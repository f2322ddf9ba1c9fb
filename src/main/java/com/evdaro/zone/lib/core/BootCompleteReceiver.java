/*
 * Handles broadcasts by passing BOOT_COMPLETED to Zones.onBoot and, for any action received,
 * disabling the LaunchFunZone launch component unless Utils says otherwise.
 */
package com.evdaro.zone.lib.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final Logger log = Logger.getLogger(BootCompleteReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Zones zones = new Zones();
			zones.onBoot(context, intent);
		}
		
		// This runs for every received action, not only boot, so the component is disabled again
		// each time.
		if (!Utils.isZone5Sprint()) {
			PackageManager packMgr = context.getPackageManager();
			try {
				// Make sure the default launch component is disabled.
				ComponentName comp = new ComponentName("com.evdaro.zone", "com.evdaro.zone.lib.core.LaunchFunZone");
				// DONT_KILL_APP changes the enabled state without stopping the app's running
				// process.
				packMgr.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("Cannot disable Sprint Fun Zone");
			}
		}
	}

}
