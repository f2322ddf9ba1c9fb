/*
 * Turns a content feed's notifications into one status-bar notification in two phases.
 * displayNotification skips entries already in the "notification_delivered" user views and in-app
 * ones, and records the rest as delivered. It saves the last new one as JSON in the default shared
 * preferences, saves counts and an alarm time through Prefs, then sets an RTC alarm that starts
 * CoreNotificationService. PostNotification later reads the count and stored notification back and
 * posts or replaces the notification under CORE_NOTIFICATION_ID, which clearNotifications cancels.
 * scheduleSavedAlarms re-arms the alarm from the saved time.
 */
package com.evdaro.zone.lib.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.NotificationDelivery;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.data.UserViews;
import com.evdaro.zone.lib.core.service.CoreNotificationService;

import java.util.LinkedList;

import org.apache.log4j.Logger;

@SuppressLint("NewApi")
public class Notifier {
	private static Logger log = Logger.getLogger(Notifier.class);
	
	/**
	 * Notification id.
	 */
	public static int CORE_NOTIFICATION_ID = 20110928;

	/**
	 * Records new notifications as delivered, stores the last one and schedules the alarm that posts them.
	 * @param context
	 * @param notify
	 * @param contentDB
	 * @param funZoneIcon
	 * @param defaultIcon
	 */
	@SuppressLint("NewApi")
	public static void displayNotification(Context context, Content notify,ContentDB contentDB, int funZoneIcon, int defaultIcon)
	{
		// Always equal to notificationCount, since both are bumped together, so saveAlarm receives
		// the same number twice.
		int totalNotificationCount = 0;
		// Ends as the last new notification in feed order; only that one is stored for a
		// single-item post.
		Notification displayNotification = null;
		long deliveryTime = System.currentTimeMillis();
		
		// Collects one NotificationDelivery per new item so they go into the view log in one
		// addToView call with a shared timestamp.
		LinkedList<UserViewable> deliveries = new LinkedList<UserViewable>();
	
		// Grab all previous deliveries. Don't deliver the same notification more than once!
		UserViews notifyViews = contentDB.loadUserViews("notification_delivered");
		int notificationCount = 0;
		// A null notification list leaves both counts at zero, so nothing is stored or scheduled.
		if (notify.getNotifications() != null) 
		{			
			for (Notification item:notify.getNotifications())
			{
				// Look for each notification in the user views, and only deliver it if it isn't there.
				if ( !notifyViews.isViewed(item)) 
				{
					// In-app notifications are neither counted nor marked delivered, so they stay
					// eligible on later calls.
					if (!isInAppNotification(item))
					{
						// Add this view to our list of deliveries.
						deliveries.add(new NotificationDelivery(item));
						notificationCount++;
						totalNotificationCount++;
						displayNotification = item;
					}
				}		
			}			
		}
		
		if (notificationCount > 0)
		{
			// Overwrites any earlier stored notification, so after a batch of three only the third
			// is kept.
			StoreNotificationIntoPreferences(context, displayNotification); 
			// Add these deliveries to our set of user views.
			contentDB.addToView(deliveries,deliveryTime);
		}
		
		if (totalNotificationCount > 0)
		{
			// The alarm time is now, so the alarm fires at once; it is also saved so
			// scheduleSavedAlarms can set it again.
			long time = System.currentTimeMillis();
			saveAlarm(context, time, totalNotificationCount, notificationCount);
			startAlarm(context, time);
		}
	}

	private static boolean isInAppNotification(Notification item) {
		// Case-insensitive match for the marker "|IN" anywhere in the extra; for example an extra
		// "a|in" matches, while a null or empty extra returns false.
		return !TextUtils.isEmpty(item.getExtra()) ? item
				.getExtra()
				.toUpperCase()
				.contains(
						"|In".toUpperCase())
				: false;
	}

	private static int determineNotifyIcon(String feedtrade, Notification item, int defaultIcon)
	{
		// Starts from the caller's default and switches to the fun-zone icon when the id starts
		// with "disc:" or feedtrade is "fun"; the constant-first equals tolerates a null
		// feedtrade, and any exception, such as from a null id, is logged and leaves the default.
		int icon = defaultIcon;
		try
		{
			if((item.getId().startsWith("disc:")) || ("fun").equals(feedtrade))
			{
				icon =  R.drawable.and_ic_stat_notify_fun_zone_sm;
			}
		}
		catch(Exception e)
		{
			log.error("Error while finding the default icon::"+e.toString());
		}
		return icon;
	}
	
	public static void startAlarm(Context context, long time) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, CoreNotificationService.class);
		// Request code 0, no flags and an explicit intent give the same PendingIntent on every
		// call, so AlarmManager.set replaces the previous alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		// RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
		am.set(AlarmManager.RTC, time, pendingIntent);
		log.debug("Alarm set for the time::"+time);
	}
	
	public static void saveAlarm( Context context, long alarmTime, int care, int fun)
	{
		log.debug("$$$$$$$$$  Save alarm time called for time$$$$$$$$$$$$$$$$::"+alarmTime);
		Prefs prefs = new Prefs(context);
		prefs.setAlarmTime( alarmTime );
		// With the equal counts displayNotification passes, care minus fun is 0: three new items
		// store "care" 0 and "fun" 3. When care is less than fun, or a count is zero, that key is
		// left untouched.
		if(care >= fun && care > 0)
			prefs.setNotificationCount("care", care - fun);
		if(fun > 0)
			prefs.setNotificationCount("fun", fun);
	}
	
	public static void scheduleSavedAlarms(Context context) {
		log.debug("$$$$$$$$$$$$$$$Scheduled saved alarm called$$$$$$$$$$$$$$$$$$");
		Prefs prefs = new Prefs(context);
		long alarmTime = prefs.getAlarmTime();
		log.debug("$$$$$$$There time returned for setting alarm$$$$$$::"+alarmTime);
		// Zero or less means no alarm was saved; the saved time is not cleared here, so every call
		// re-arms the same time.
		if (alarmTime > 0) 
		{
			log.debug("Scheduling alarm since time is not null");
			startAlarm(context, alarmTime);
		}
	}
	
	
	public static void StoreNotificationIntoPreferences(Context context,Notification notify)
	{
		try
		{
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			  SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			  Gson gson = new Gson();
			  // Serializes the whole Notification with Gson under the single key "notification";
			  // commit writes synchronously, and any failure is logged and dropped.
			  String json = gson.toJson(notify);
			  prefsEditor.putString("notification", json);
			  prefsEditor.commit(); 
			  log.debug("StoreNotificationIntoPreferences successfully stored::");
		}
		catch(Exception e)
		{
			log.error("Error during storing the notification into preferences::"+e.toString());
		}

	}
	
	private static Notification getStoredNotification(Context context)
	{
		Notification obj = null;
		try
		{
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			Gson gson = new Gson();
			// The empty default makes Gson return null when nothing was stored; parse errors are
			// also caught, so callers must handle null.
			String json = appSharedPrefs.getString("notification", "");
			 obj = gson.fromJson(json, Notification.class);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("Error while reading the exception notification object::"+e.toString());
		}
		
		return obj;
	}

	public static void PostNotification(Context context)
	{
		Prefs prefs = new Prefs(context);
		log.debug("%%%%%% start notification");
		int notifyCount = prefs.getNotificationCount();
		
		// Nothing is posted when the saved count is zero or less.
		if(notifyCount > 0)
		{
			Notification notify = getStoredNotification(context);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					
			builder.setAutoCancel(true);
			
			builder.setSmallIcon(R.drawable.and_ic_stat_notify_fun_zone_sm);
			
			// The tap intent carries the SHOW_NOTIFICATIONS action and the source "notification",
			// the same source value PageActivity checks to turn highlighting on.
			Intent intent = new Intent(context, LaunchFunAndGames.getLaunchZoneClass());
			intent.setAction("com.evdaro.zone.SHOW_NOTIFICATIONS");
			intent.putExtra("com.evdaro.extra.source", "notification");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Only a single pending notification with a stored copy gets its id, plus action and
			// uri when non-empty; otherwise the intent carries no item extras.
			if((notifyCount == 1) && notify != null)
			{
				intent.putExtra("com.evdaro.extra.NOTIFICATION_ID",notify.getId());
				if(!TextUtils.isEmpty(notify.getAction())){
					intent.putExtra("com.evdaro.extra.notification.action", notify.getAction());
				}
				if(!TextUtils.isEmpty(notify.getUri())){
					intent.putExtra("com.evdaro.extra.notification.uri", notify.getUri());
				}
			}
			
			// An earlier PendingIntent that matches is cancelled, so the tap carries these extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);

			if((notifyCount == 1) && notify != null)
			{	
				builder.setContentTitle(notify.getTitle());
				builder.setContentText(notify.getText());
			}
			else
			{		
				// Several notifications, or a missing stored copy, get a count title built from
				// the notifications_count format string.
				builder.setContentTitle(String.format(context.getString(R.string.notifications_count), notifyCount));
				builder.setContentText(context.getString(R.string.notifications_open));
			}
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The old notification is cancelled before the check, so when mayDisplayNotifications
			// is false any shown notification is removed and nothing replaces it.
			notificationManager.cancel(CORE_NOTIFICATION_ID);
			if(prefs.mayDisplayNotifications())
			{
				notificationManager.notify(CORE_NOTIFICATION_ID, builder.getNotification());
			}
		}
	}
	
	public static void clearNotifications(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(CORE_NOTIFICATION_ID);
	}
}
