/*
 * Turns setting keys from the content file into Android settings intents, through one lazily
 * created factory instance. The private constructor fills a key-to-intent map once, using settings
 * actions or explicit components in the settings app. setIntent can add or replace entries later.
 * createIntent reads the key from the Params URI and sets task flags on the stored intent before
 * returning it; for an unknown key it shows an error and returns null.
 */
package com.evdaro.zone.lib.core.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.evdaro.zone.lib.util.Messaging;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Intent factory that invokes the various Android settings screens.
 *
 */
public class SettingsIntentFactory implements IntentFactory {
	
	private final Logger log = Logger.getLogger(SettingsIntentFactory.class);

	/**
	 * Holds the one factory built by instance(); it stays null until that first call.
	 */
	private static SettingsIntentFactory sInstance = null; 
	
	public static final String SETTINGS_STORAGE = "storage";

	public static final String SETTINGS_MANAGE_APPLICATIONS = "manage_applications";
	
	public static final String SETTINGS_LOCATION = "location";
	
	public static final String SETTINGS_SOUND = "sound";
	
	public static final String SETTINGS_DATA_ROAMING = "data_roaming";

	public static final String SETTINGS_BLUETOOTH = "bluetooth";

	public static final String SETTINGS_AUTO_SYNC = "auto_sync";

	public static final String SETTINGS_DISPLAY = "display";

	public static final String SETTINGS_POWER_USAGE = "power_usage";

	public static final String SETTINGS_WIFI = "wifi";
	
	public static final String SETTINGS_3G = "3g";

	public static final String SETTINGS_MANAGE_ALL_APPLICATIONS = "manage_all_applications";
	
	public static final String SETTINGS_LTE = "lte";

	public static final String SETTINGS_MEMORY_USAGE = "memory_usage";

	public static final String SETTINGS_WIMAX = "wimax";

	public static final String SETTINGS_LANGUAGE = "language_setting";
	
	/**
	 * Each key maps to one stored Intent object, and createIntent returns that object itself
	 * rather than a new intent.
	 */
	private final HashMap<String, Intent> mIntentMap = new HashMap<String, Intent>();
	
	private SettingsIntentFactory() {
		mIntentMap.put(SETTINGS_MANAGE_APPLICATIONS, new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
		mIntentMap.put(SETTINGS_STORAGE, new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"));
		mIntentMap.put(SETTINGS_LOCATION, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
		mIntentMap.put(SETTINGS_BLUETOOTH, new Intent("android.settings.BLUETOOTH_SETTINGS"));
		mIntentMap.put(SETTINGS_AUTO_SYNC, new Intent("android.settings.SYNC_SETTINGS"));
		mIntentMap.put(SETTINGS_DISPLAY, new Intent("android.settings.DISPLAY_SETTINGS"));
		mIntentMap.put(SETTINGS_POWER_USAGE, new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
		mIntentMap.put(SETTINGS_WIFI, new Intent("android.settings.WIFI_SETTINGS"));
		mIntentMap.put(SETTINGS_DATA_ROAMING, new Intent("android.settings.DATA_ROAMING_SETTINGS"));
		
		//android sdk version < 9; use deprecated mechanism
		Intent mmm = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
		// Below SDK 9 the action intent is replaced by a VIEW intent aimed directly at the
		// settings app's ManageApplications component.
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) { //GINGERBREAD == SDK 9
			mmm = new Intent(Intent.ACTION_VIEW);
	    	ComponentName comp = new ComponentName("com.android.settings", 
	    			"com.android.settings.ManageApplications");
	        mmm.setComponent(comp);
		
		}

		// Both keys share the same Intent object, so flags set when one key is requested also
		// apply to the other.
		mIntentMap.put(SETTINGS_MANAGE_ALL_APPLICATIONS, mmm);
		mIntentMap.put(SETTINGS_MEMORY_USAGE, mmm);

		// The WiMAX and language screens are reached by naming their settings-app component
		// directly, with the launcher category added.
		Intent wm = new Intent();
	    ComponentName comp = new ComponentName("com.android.settings", 
	    			"com.android.settings.wimax.WimaxSettings");
	    wm.addCategory(Intent.CATEGORY_LAUNCHER);
	    wm.setComponent(comp);

	    mIntentMap.put(SETTINGS_WIMAX, wm);
	    
		Intent su = new Intent();
	    ComponentName compSU = new ComponentName("com.android.settings", 
	    			"com.android.settings.LanguageSettings");
	    su.addCategory(Intent.CATEGORY_LAUNCHER);
	    su.setComponent(compSU);

	    mIntentMap.put(SETTINGS_LANGUAGE,  su);

	    
	    //4G LTE
	    mIntentMap.put(SETTINGS_LTE, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    // LTE and 3G both open the general wireless settings screen, each through its own Intent
	    // object.
	    mIntentMap.put(SETTINGS_3G, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    
		mIntentMap.put(SETTINGS_SOUND, new Intent("android.settings.SOUND_SETTINGS"));
		
	}
	
	/**
	 * Builds the factory on the first call and returns that same object afterwards, so entries
	 * added through setIntent stay in effect.
	 */
	public static SettingsIntentFactory instance() {
		if (sInstance == null) {
			sInstance = new SettingsIntentFactory();
		}
		return sInstance;
	}
	
	/**
	 * Stuff an Intent into the factory to associate a zone settings key with a real settings action (or custom
	 * action as the case may be).
	 * 
	 * @param key key used in zone content file to identify setting (e.g. "lte"/"4G"/"3G", "wimax", etc.)
	 * @param intent corresponding intent to open the relevant setting.
	 */
	public void setIntent(String key, Intent intent) {
		// A null intent throws here from toUri, before the map is changed.
		log.debug("Overriding setting intent '" + key + "' to '" + intent.toUri(0) + "'");
		mIntentMap.put(key, intent);
	}

	@Override
	public Intent createIntent(Context context, Params params) {
		// The Params URI carries the setting key; for example, "wifi" selects the WIFI_SETTINGS
		// intent.
		String settingType = params.getUri();
		Intent intent = mIntentMap.get(settingType);
		if (intent == null) {
			// An unknown or null key gets an error message, and null is returned to the caller.
			Messaging.showError(context, "Could not launch settings for '" + settingType + "'");
		} else {
			//FLAG_ACTIVITY_NEW_TASK + FLAG_ACTIVITY_CLEAR_TASK
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		return intent;
	}

}
