/*
 * Started service that posts a notification, resets the stored alarm time to zero, clears the
 * notification count, and then stops itself.
 */
package com.evdaro.zone.lib.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdaro.zone.lib.core.Notifier;
import com.evdaro.zone.lib.core.Prefs;

import org.apache.log4j.Logger;

public class CoreNotificationService extends Service
{
	
	private static Logger	log			= Logger.getLogger(CoreNotificationService.class);
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service is only started.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		log.debug("&&&&&&&&&&&&&&& Got the intent to post notification &&&&&&&&");
		Prefs pref = new Prefs(getApplicationContext());
		Notifier.PostNotification(CoreNotificationService.this);
		pref.setAlarmTime(0L);	
		pref.clearNotificationCount();		
		// stopSelf is requested after the prefs are updated, so each start handles exactly one
		// posting.
		stopSelf();
		super.onStart(intent, startId);
	}
	
	
}
