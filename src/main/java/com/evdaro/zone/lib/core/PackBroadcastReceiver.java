/*
 * Listens for pack broadcasts and asks FeedUpdateService to schedule an update, with false as its
 * flag, only when the intent is ACTION_PACK_INSTALLED for the pack id that this app's BrandData
 * reports. The other action and extra constants are public names for senders and receivers;
 * onReceive itself reads only EXTRA_PACK_ID.
 */
package com.evdaro.zone.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.data.BrandData;

import org.apache.log4j.Logger;

public class PackBroadcastReceiver extends BroadcastReceiver {

	private final Logger log = Logger.getLogger(PackBroadcastReceiver.class);
		
	public final static String ACTION_PACK_ACTIVATED = "com.evdaro.action.PACK_ACTIVATED";

	public final static String ACTION_PACK_INSTALLED = "com.evdaro.action.PACK_INSTALLED";
	public final static String EXTRA_INSTALLED_PACK_IDS = "com.evdaro.extra.INSTALLED_PACK_IDS";
	
	public final static String EXTRA_PSI_PACK_ID = "com.evdaro.extra.PSI_PACK_ID";
	public final static String EXTRA_INSTALLED_PSI_PACK_IDS = "com.evdaro.extra.INSTALLED_PSI_PACK_IDS";
	
	public final static String EXTRA_PACK_ID = "com.evdaro.extra.PACK_ID";
	public final static String EXTRA_PACK_VERSION = "com.evdaro.extra.PACK_VERSION";
	public final static String EXTRA_INSTALLED_PACK_VERSIONS = "com.evdaro.extra.INSTALLED_PACK_VERSIONS";

	public final static String ACTION_PACK_REMOVED = "com.evdaro.action.PACK_REMOVED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String myPackId = BrandData.instance().getPackId();
		String packId = intent.getStringExtra(EXTRA_PACK_ID);

		log.debug("PackBroadcastReceiver for " + context.getPackageName() + ", myPackId=" + myPackId + ", packId=" + packId + "): " + intent.toURI().toString());						
		// Calling equals on myPackId keeps a missing pack id extra from matching; activated,
		// removed and any other actions are logged but trigger nothing.
		if (myPackId.equals(packId) && intent.getAction().equals(ACTION_PACK_INSTALLED))
			FeedUpdateService.scheduleUpdate(context, false);			
	}
}
