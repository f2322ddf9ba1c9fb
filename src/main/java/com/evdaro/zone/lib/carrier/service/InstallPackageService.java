/*
 * Downloads and installs a carrier APK in the background, then checks after install whether the
 * app's version code went up. Each start runs on a new thread. A plain start waits up to 30
 * seconds for mobile data or Wi-Fi, or schedules a retry a day later. It then skips devices that
 * prefs mark as factory default or where the zone is already enabled, builds the URL from the
 * brand and reseller ID, and downloads it. A finished download records the current version code,
 * arms a 10-second alarm that restarts this service with ACTION_COMPLETE_UPDATE carrying that
 * code, and installs the file. A failed download retries a week later.
 */
package com.evdaro.zone.lib.carrier.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.util.FileDownloadUtil;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.carrier.Prefs;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.installer.ZoneInstaller;

import java.io.File;

import org.apache.log4j.Logger;

public class InstallPackageService extends Service {

	private static final String ACTION_COMPLETE_UPDATE = "com.evdaro.zone.lib.carrier.installer.InstallPackageService.ACTION_COMPLETE_UPDATE";
	private static final String EXTRA_VERSION_CODE = "EXTRA_VERSION_CODE";
	/**
	 * 24*60*60*1000 = 86,400,000 ms.
	 */
	private static final long INTERVAL_DAY = 24*60*60*1000;
	/**
	 * 604,800,000 ms, which is still below the int maximum, so the int arithmetic is exact before
	 * widening to long.
	 */
	private static final long INTERVAL_WEEK = 7*24*60*60*1000;
	private final Logger log = Logger.getLogger(InstallPackageService.class);

	/**
	 * Called directly from onStartCommand, so every start gets its own thread. Every exit path is
	 * meant to call stopSelf(startId), which stops the service only when startId is the most
	 * recent start.
	 */
	protected void onHandleIntent(final Intent intent, final int startId) {
		log.info("onHandle Intent called");
		log.debug("Received Action: " + intent.getAction());
		//used to start download and do other stuff in background
		Thread t = new Thread() {
			public void run() {
				if (ACTION_COMPLETE_UPDATE.equals(intent.getAction())) {
					//This is called after an upgrade
					int code = intent.getIntExtra(EXTRA_VERSION_CODE, -1);
					completeUpgrade(code);
				} else {
					try {
						CarrierBrand brand = CarrierBrand.instance();
	
						//if not connected to a network try again at later date
						if (! isDataConnected()) {
							scheduleRetry(INTERVAL_DAY);
							stopSelf(startId);
							return;
						} else {
							Prefs prefs = new Prefs(InstallPackageService.this);
							//if factory default, or has already been enabled, don't do anything!
							if(prefs.isFactoryDefault(false)  || ZoneApplication.isEnabled(false)) {
								stopSelf(startId);
								return;
							}
	
							log.info("Device satifies all criteria to begin MNVO apk download");
							String url = getApkUrl(brand, prefs);
							log.debug("MVNO APK Url: " + url);
							
							// getApkUrl returns an empty string when the brand URL or the reseller
							// ID is null, and then no download starts.
							if (Util.isNonEmptyString(url)) {
								// Blocks this thread until the download ends; the listener then
								// stops the service using the captured start id.
								FileDownloadUtil.downloadFileSync(InstallPackageService.this,
									url, new MyListener(startId));
							}
						}
			    	} catch (Throwable t) {
						log.error("Error in onHandleIntent()", t);
						stopSelf(startId);
			    	}
				}
			}
		};
		t.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("Starting MNVO apk Installation Service");
		onHandleIntent(intent, startId);
		// If the process is killed, the system restarts the service and redelivers the same
		// intent.
		return Service.START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		log.info("Destroyed MNVO apk Installation Service");
		super.onDestroy();
	}
	
	/**
	 * Cancelling first keeps at most one retry alarm pending, because getRetryIntent builds an
	 * equal PendingIntent each time.
	 */
	private void scheduleRetry(long interval) {
		//Cancel an existing alarm
		cancelRetry();
		
		//Set a new alarm
		PendingIntent pendingIntent = getRetryIntent();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    // RTC uses wall-clock time and does not wake the device, so the retry may fire later than
	    // now + interval.
	    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pendingIntent);
	    log.debug("Scheduling a retry for MVNO apk download for retry at " + interval + "ms");
	}

	private void cancelRetry() {
		PendingIntent pendingIntent = getRetryIntent();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pendingIntent);
	}

	private PendingIntent getRetryIntent() {
		Intent intent = new Intent(this, InstallPackageService.class);
		// The intent has no action, so the retried start takes the download branch. It differs
		// from the post-install intent by action, so the two PendingIntents stay distinct despite
		// sharing request code 0.
		return PendingIntent.getService(this, 0, intent, 0);
	}

    private class MyListener implements FileDownloadUtil.StatusListener {
    	int lStartId;
    	
    	MyListener(int startId) {
    		lStartId = startId;
    	}
    	
		@Override
		public void progressChanged(int percentComplete) {
			log.debug("Percent downloaded: " + percentComplete);
		}

		@Override
		public void downloadFailed(String errorMessage) {
			log.debug(errorMessage);
			scheduleRetry(INTERVAL_WEEK);
			stopSelf(lStartId);
		}

		@Override
		public void downloadCompleted(String filePath) {
			log.debug("Download Complete: " + filePath);
			installAPK(filePath);
        	stopSelf(lStartId);
		}
    	
    }

	private void installAPK(String filepath) {
		try {
			Uri uri = Uri.fromFile(new File(filepath));
			Prefs prefs = new Prefs(getApplicationContext());
		    // Must run before getPostInstallPendingIntent, which reads this stored code into the
		    // alarm's extra.
		    prefs.setLastVersionCode(Util.getVersionCode(getApplicationContext()));
		    
			//Set the Alarm for verifying installation
	    	PendingIntent pi = getPostInstallPendingIntent();
			AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// The check fires 10*1000 = 10,000 ms after the install is started.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 10*1000, pi);
			ZoneInstaller.installPackage(uri, true, getPackageName());
		} catch (Throwable e) {
			log.error("Failed install package: " + getPackageName());
		}
	}
	
	private PendingIntent getPostInstallPendingIntent() {
    	Prefs prefs = new Prefs(this);
    	int vCode = prefs.getLastVersionCode();
		log.debug("Version Code pre-install: " + vCode);
    	Intent i = new Intent(this, InstallPackageService.class);
    	i.setAction(ACTION_COMPLETE_UPDATE);
    	i.putExtra(EXTRA_VERSION_CODE, vCode);
    	return PendingIntent.getService(this, 0, i, 0);
	}
	
	private String getApkUrl(CarrierBrand brand, Prefs prefs) {
		String url = brand.getApkUrl();
		if (url == null)
			return "";
		String rID = prefs.getResellerId();
		if (rID == null)
			return "";
		// Example: "apps/%RESELLERID%.apk" with reseller ID "42" becomes "apps/42.apk".
		return url.replaceAll("%RESELLERID%", rID);
	}

    @Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	 /**
	  * Polls in a loop with no pause, checking mobile data first and then Wi-Fi on each pass.
	  * Returns true on the first connected network, and false after 30 seconds or on any
	  * exception.
	  */
	 private boolean isDataConnected() {
		boolean result = false;
		ConnectivityManager mConnManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		try {
			// Wait for 30 secs to mobile data connection to come up.
			long laterTime = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < laterTime) {
				log.info("Waiting for Mobile Data service...");
				NetworkInfo mWifi = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if ((mWifi != null) && (mWifi.isAvailable()) && (mWifi.isConnected()) ) {
					log.info("Mobile Data service available!");
					return true;
				}
				
				
				mWifi = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mWifi != null) && (mWifi.isAvailable()) && (mWifi.isConnected()) ) {
					log.info("Wifi is available and connected.");
					return true;
				} 
			}
		} catch (Throwable t) {
			log.error("Exception occured while waiting for network status", t);
		}
		
		return result;
	}

 	private void completeUpgrade(int oldCode) {
    	int currentVersion = Util.getVersionCode(this);
    	log.debug("Old Version: " + oldCode + " Current Version: " + currentVersion);
    	// Example: stored code 12 and installed 13 unhides the zone if the reseller is supported;
    	// 13 and 13 logs that no update happened.
    	if (oldCode < currentVersion) {
    		log.debug("Zone was updated");
    		if (CarrierZone.isResellerSupported(this)) {
    			log.debug("Reseller ID is supported, unhiding zone");
        		ZoneApplication.unhideZone(this);
    		}
    		else {
    			log.debug("Reseller ID is NOT supported");
    		}
    	} else { 
    		log.debug("Zone was NOT updated!");
    	}
	 }
 }
