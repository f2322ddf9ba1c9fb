/*
 * Static helpers shared across the app, which cannot be instantiated because the constructor is
 * private. They cover string and hex-colour checks, device state queries, a random index, and a
 * package-presence check. They also fetch the advertising ID on a background thread and store it
 * in Prefs, and run zone and brand checks that compare BrandData's zone id or the configuration's
 * mcc with fixed values.
 */
package com.evdaro.zone.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.AirplaneModeActivity;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.BrandData;

import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A collection of android utility methods
 */
public final class Utils {
    
	public static final String EMPTY_STRING = "";
	public static final String SEARCH_SEPARATOR = "|search:=";
	
	/**
	 * An optional leading '#' is followed by exactly 3, 6 or 8 hex digits in either case. Example:
	 * "#FFF" and "a0b1c2" match, but "#FFFF" does not.
	 */
	private static final String HEX_PATTERN = "^#?([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
	private static Pattern sPattern;
	private static Matcher sMatcher;
	
    private static Logger sLog = Logger.getLogger(Utils.class);
    
    private Utils() {
    
    }

    public static boolean isStringValid(final String origString) {
        // Whitespace-only strings count as valid; only null and zero-length strings fail.
        return origString != null && origString.length() > 0;
    }
    
    public static void checkAirplaneMode(Activity context) {
        if (Util.isAirplaneMode(context)) {
            Intent intent = new Intent(context, AirplaneModeActivity.class);
            // The result of AirplaneModeActivity returns to the calling activity's
            // onActivityResult with request code 1234.
            context.startActivityForResult(intent, 1234);
        }
    }
    
    public static boolean isHexColorValid(String hexColorCode) {
    	sPattern = Pattern.compile(HEX_PATTERN);
    	sMatcher = sPattern.matcher(hexColorCode);
    	// matches() requires the whole string to fit the pattern, not just a substring.
    	return sMatcher.matches();
    }
    
    public static int randomizeItem(int size){
    	Log.e("randomize size", size+"");
    	Random rand = new Random();
    	// The result is in the range 0 to size - 1, and nextInt throws IllegalArgumentException
    	// when size is zero or negative.
    	int randomNum = rand.nextInt(size);
    	return randomNum;
    }
    
	public static boolean isAccessibilityEnabled(Context context) {
    	AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    	return am.isEnabled();
	}
    
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
 
    
	public static String getAndroidAdvertisementId(final Context context) {
    	final Prefs prefs = new Prefs(context);
    	
    	// The lookup runs in doInBackground because it is a blocking call; its only output is the
    	// values it writes into prefs.
    	final AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
			    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
			    try {
			        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    			} catch (IOException e) {
    				sLog.warn("Reading Advertisement ID failed: " + e.getMessage());
    			} catch (IllegalStateException e) {
    				sLog.warn("Reading Advertisement ID failed: " + e.getMessage());
    			} catch (GooglePlayServicesRepairableException e) {
    				sLog.warn("Reading Advertisement ID failed: " + e.getMessage());
    			} catch (GooglePlayServicesNotAvailableException e) {
    				sLog.warn("Reading Advertisement ID failed: " + e.getMessage());
    			}
                // adInfo stays null when any of the four caught exceptions occurs, and the stored
                // preferences are then left unchanged.
                if (adInfo != null) {
                    final String advertisingId = adInfo.getId();
                    prefs.setAdvertisementId(advertisingId);
                    // The limit-ad-tracking flag is true when the user has opted out of
                    // tracking, so tracking is enabled only when it is false.
                    prefs.setAdTrackingEnabled(!adInfo.isLimitAdTrackingEnabled());
                }
				return null;
			}
    	};
    	
    	at.execute();
    	
        // execute returns before the background task runs, so this returns whatever ID was stored
        // by an earlier call. The fresh value only shows up on later calls.
        return prefs.getAdvertisementId();
    }
    
    public static boolean checkIsFun() {
    	return true;
    }
    
    public static boolean checkAppPassInstalled(final Context context) {
    	try {
    		// Any installed package with that name gives true; NameNotFoundException is logged at
    		// debug level and gives false.
    		context.getPackageManager().getPackageInfo("com.mobiroo.xgen", PackageManager.GET_ACTIVITIES);
    		return true;
    	}
    	catch (final PackageManager.NameNotFoundException e) {
    		sLog.debug("app pass not installed");
    	}
    	
    	return false;
    }

    public static boolean isZone5Sprint() {
		// Calling equalsIgnoreCase on the constant makes a null zone id give false instead of
		// throwing.
		return "sprintfng".equalsIgnoreCase(BrandData.instance().getZoneId());
	}
	
    public static boolean isZone5All(final Context context, final boolean isZonePost) {
		boolean isZone = false;
		
		final BrandData data = BrandData.instance();
		final String[] zoneIds = context.getResources().getStringArray(R.array.zms_zone_ids);
		for (final String zmsId : zoneIds) {
			// A matching zone id gives true when isZonePost is set, and otherwise gives true for
			// any matching id except the excluded constant. Example: zone "sprintfng" listed in
			// the array gives true with isZonePost and false without it; no match gives false.
			if (zmsId.equalsIgnoreCase(data.getZoneId())) {
				if (isZonePost)
					//no brand restriction necessary for non-restricted brands
					return true;
				
				//brand restriction necessary; see if this is the restricted brand
				if (!zmsId.equalsIgnoreCase("sprintfng")) {
					return true;
				}
			}
		}
	
		return isZone;
	}
    
    public static boolean isSprintPostPaidBrand(Context context){
        // Configuration.mcc is 0 when the mobile country code is undefined, so that case returns
        // false here and in isSprintPrePaidBrand.
        int mcc = context.getResources().getConfiguration().mcc;
        if(mcc == 310){
            return true;
        }
        return false;
    }

    public static boolean isSprintPrePaidBrand(Context context){
        int mcc = context.getResources().getConfiguration().mcc;
        if(mcc == 312){
            return true;
        }
        return false;
    }
}
