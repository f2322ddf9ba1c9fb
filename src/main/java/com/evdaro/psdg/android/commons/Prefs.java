/*
 * Reads and writes app settings in one SharedPreferences file, either the default one or a named
 * private one chosen at construction. Each setter opens an editor, writes or removes one key and
 * commits synchronously. Each getter falls back to a default when the key is absent, such as the
 * value of Util.getVersionCode, a string resource, false or zero. Reseller id, make and model
 * combine a stored custom override with static in-memory values read through synchronized
 * accessors; the reseller id can also fall back to a cached stored copy.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import org.apache.log4j.Logger;

public class Prefs {

	/**
	 * These strings are the key names saved on disk; renaming one leaves any value stored under
	 * the old name unread.
	 */
	private static final String PREF_LATEST_VERSION = "latestVersion";
	private static final String PREF_MINIMUM_VERSION = "minimumVersion";
	private static final String PREF_LATEST_VERSION_ACKNOWLEDGED = "latesetVersionAcknowledged";
	private static final String PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP = "latesetVersionAcknowledgedTimestamp";
	private static final String PREF_LATEST_PATH = "latestVersionPath";
	private static final String PREF_NEXT_UPDATE = "nextUpdate";
	private static final String PREF_LAST_UPDATE = "lastUpdate";
	private static final String PREF_ALARM_TIME = "alarmTime";
	private static final String PREF_AD_TRACKING_ENABLED = "adTrackingEnabled";
	private static final String PREF_ADVERTISEMENT_ID = "advertisementId";
    private static final String PREF_ZMS_CRASH_REPORT = "zms_crash_report";
    private static final String PREF_LOCAL_CRASH_REPORT = "local_crash_report";
    private static final String PREF_FIRST_USE_ALARM_TIME = "firstUseAlarmTime";
	private static final String PREF_MVNO_VERIFIED = "verified_mvno";
	private static final String PREF_OPERATOR_CODES_GENERIC = "generic_mcc_mnc";
	/**
	 * Public, unlike most keys here, so code outside this class can use these keys directly.
	 */
	public static final String PREF_AGOOP_PRIVACY_STATEMENT_LAUNCHED = "agoopPrivacyStatementLaunched";
	private static final	String PREF_RESELLER_VERIFIED = "verified_reseller";
	public static final String PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION = "acceptedPrivacyStatementVersion";

	private final Logger log = Logger.getLogger(Prefs.class);
	private final Context mContext;
	/**
	 * Process-wide values shared by all Prefs instances, each starting as an empty string. They
	 * are read through the synchronized static accessors, so every thread sees the latest
	 * assignment.
	 */
	private static String sResellerID = "";
	private static String sMake = "";
	private static String sModel = "";

	/**
	 * Keys for custom overrides. A non-empty stored value takes priority over the static in-memory
	 * values.
	 */
	private static final String PREF_CUSTOM_RESELLER_ID = "funnyPref3";
	private static final String PREF_CACHED_RESELLER_ID = "funnyPref3Cached";
	private static final String PREF_CUSTOM_MAKE = "funnyPref7";
	private static final String PREF_CUSTOM_MODEL = "funnyPref8";
	

	private static final String PREF_BASE_DVP_URL = "dvp_url";
	
	/**
	 * Chosen once in the constructor; every getter and setter uses this same file.
	 */
	private SharedPreferences mPref;
	
	public Prefs(Context context) {
		this(context, null);
	}
	
	/**
	 * A null name selects the app's default shared preferences. Any other name opens that private
	 * file, so Prefs objects built with different names never share values.
	 */
	public Prefs(Context context, String name) {
		mContext = context;
		if (name == null) {
			mPref = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}
	
	public SharedPreferences getShared() {
		return mPref;
	}
	
	public Context getContext() {
		return mContext;
	}

	public int getLatestVersion() {
		// With nothing stored, returns Util.getVersionCode(mContext), so before any
		// setLatestVersion the result matches that value.
		return mPref.getInt(PREF_LATEST_VERSION, Util.getVersionCode(mContext));
	}
	
	public void setLatestVersion(int version) {
		Editor e = mPref.edit();
		e.putInt(PREF_LATEST_VERSION, version);
		// commit writes synchronously and blocks until the file is saved, unlike apply.
		e.commit();
	}
	
	public void clearLatestVersion() {
		Editor e = mPref.edit();
		e.remove(PREF_LATEST_VERSION);
		e.commit();
	}
	
	public int getMinimumVersion() {
		return mPref.getInt(PREF_MINIMUM_VERSION, Util.getVersionCode(mContext));
	}
	
	public void setMinimumVersion(int version) {
		Editor e = mPref.edit();
		e.putInt(PREF_MINIMUM_VERSION, version);
		e.commit();
	}
	
	public int getLatestVersionAcknowledged() {
		return mPref.getInt(PREF_LATEST_VERSION_ACKNOWLEDGED, Util.getVersionCode(mContext));
	}
	
	/**
	 * Zero means no acknowledgement timestamp has been stored.
	 */
	public long getLatestVersionAcknowledgedTimestamp() {
		return mPref.getLong(PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP, 0);
	}
	
	/**
	 * Both values go through one editor and one commit, so the version and its timestamp are saved
	 * together.
	 */
	public void setLatestVersionAcknowledged(int version, long timestamp) {
		Editor e = mPref.edit();
		e.putInt(PREF_LATEST_VERSION_ACKNOWLEDGED, version);
		e.putLong(PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP, timestamp);
		e.commit();
	}
	
	/**
	 * Falls back to the upgrade_url string resource while no path is stored;
	 * clearLatestVersionPath brings that fallback back.
	 */
	public String getLatestVersionPath() {
		String path = mPref.getString(PREF_LATEST_PATH, null);
		if (path == null) {
			path = mContext.getString(R.string.upgrade_url);
		}
		return path;
	}
	
	public void clearLatestVersionPath() {
		Editor e = mPref.edit();
		e.remove(PREF_LATEST_PATH);
		e.commit();
	}
	
	/**
	 * Takes the stored or default path from getLatestVersionPath and passes it through
	 * Util.resolveUrl.
	 */
	public String getResolveLatestVersionPath() {
		String prospectPath = getLatestVersionPath();
		return Util.resolveUrl(mContext, prospectPath);
	}
	
	public void setLatestVersionPath(String path) {
		Editor e = mPref.edit();
		e.putString(PREF_LATEST_PATH, path);
		e.commit();
	}

	/**
	 * static synchronized locks on the Prefs class object, so reads and writes of the shared
	 * statics are serialized across all instances.
	 */
	private static synchronized String getSynchronizedResellerID() {
		return sResellerID;
	}

	private static synchronized void setSynchronizedResellerID(String resID) {
		sResellerID = resID;
	}

	private static synchronized String getSynchronizedMake() {
		return sMake;
	}

	private static synchronized String getSynchronizedModel() {
		return sModel;
	}
	
	/**
	 * The key must hold a string or be absent, since SharedPreferences.getString throws
	 * ClassCastException for other stored types. Both null and "" count as no value.
	 */
	public boolean hasValueFor(String key) {
		String value = mPref.getString(key, null);
		return Util.isNonEmptyString(value);
	}
	
	/**
	 * Lookup order is the stored custom override, then the static in-memory id, then the cached
	 * copy. Any exception gives "". Example: with no override, an empty static id and a cached
	 * "abc", the result is "abc".
	 */
	public String getResellerId() {
		String resellerID = "";
		try {
			String customResellerId = mPref.getString(PREF_CUSTOM_RESELLER_ID, "");
			if (customResellerId == null || customResellerId.equals("")) {
				resellerID = getSynchronizedResellerID();
				if (Util.isEmptyString(resellerID)) {
					// use last cached value
					resellerID = mPref.getString(PREF_CACHED_RESELLER_ID, "");
				}
			} else {
				log.info("Using custom RESELLER_ID");
				log.debug("custom reseller id '" + customResellerId + "'");
				resellerID = customResellerId;
			}
		} catch (Exception e) {
			resellerID = "";
			log.error("getResellerId() Exception - Failed to retrieve the reseller id");
		}
		return resellerID;
	}

	public void setResellerId(String id) {
		Editor e = mPref.edit();
		e.putString(PREF_CUSTOM_RESELLER_ID, id);
		e.commit();
	}
	
	/**
	 * A non-empty override is returned exactly as stored; otherwise the static make is
	 * lower-cased. Example: static "Foo" gives "foo", but an override "Foo" stays "Foo". Any
	 * exception gives "".
	 */
	public String getMake() {
		String make = "";
		try {
			String customMakeId = mPref.getString(PREF_CUSTOM_MAKE, "");
			if (customMakeId == null || customMakeId.equals("")) {
				make = getSynchronizedMake().toLowerCase();
			} else {
				log.error("Using custom MAKE_PROPERTY");
				log.debug("custom MAKE '" + customMakeId + "'");
				make = customMakeId;
			}
		} catch (Exception e) {
			make = "";
			log.error("getMake() Exception - Failed to retrieve the MAKE_PROPERTY", e);
		}
		return make;
	}
	
	public void setMake(String value) {
		Editor e = mPref.edit();
		e.putString(PREF_CUSTOM_MAKE, value);
		e.commit();
	}
	
	/**
	 * True only when a non-empty custom make is stored, which is exactly when getMake skips the
	 * static value.
	 */
	public boolean isCustomMake() {
		return hasValueFor(PREF_CUSTOM_MAKE);
	}

	/**
	 * Same rule as getMake: the override is returned unchanged, otherwise the static model is
	 * lower-cased.
	 */
	public String getModel() {
		String model = "";
		try {
			String customModelId = mPref.getString(PREF_CUSTOM_MODEL, "");
			if (customModelId == null || customModelId.equals("")) {
				model = getSynchronizedModel().toLowerCase();
			} else {
				log.error("Using custom Model_PROPERTY");
				log.debug("custom Model '" + customModelId + "'");
				model = customModelId;

			}
		} catch (Exception e) {
			model = "";
			log.error("getModel() Exception - Failed to retrieve the Model_PROPERTY", e);
		}
		return model;
	}
	
	public void setModel(String value) {
		Editor e = mPref.edit();
		e.putString(PREF_CUSTOM_MODEL, value);
		e.commit();
	}
	
	public boolean isCustomModel() {
		return hasValueFor(PREF_CUSTOM_MODEL);
	}
	
	/**
	 * A stored empty string counts as missing, so both null and "" fall back to the string
	 * resource defaultKey.
	 */
	protected String getBaseUrl(String prefKey, int defaultKey) {
		String url = mPref.getString(prefKey, null);
		if (url == null || "".equals(url)) {
			url = mContext.getString(defaultKey);
		}
		return url;
	}
	
	/**
	 * A null or empty value removes the key instead of storing "", so the next getBaseUrl returns
	 * the resource default.
	 */
	protected void setBaseUrl(String prefKey, String value) {
		Editor editor = mPref.edit();
		if (value == null || value.length() == 0) {
			editor.remove(prefKey);
		} else {
			editor.putString(prefKey, value);
		}
		editor.commit();
	}
	
	/**
	 * A null key is ignored.
	 */
	protected void clearBaseUrl(String pref) {
		if (pref != null) {
			Editor editor = mPref.edit();
			editor.remove(pref);
			editor.commit();
		}
	}

	public void setMVNOVerified(boolean verified) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_MVNO_VERIFIED, verified);
		edit.commit();
	}

	public boolean isMVNOVerified() {
		SharedPreferences shared = getShared();
		boolean verified = shared.getBoolean(PREF_MVNO_VERIFIED, false);
		return verified;
	}

	public void setMobileOperatorCodesGeneric(boolean set) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_OPERATOR_CODES_GENERIC, set);
		edit.commit();
	}
	
	public boolean isMobileOperatorCodesGeneric() {
		SharedPreferences shared = getShared();
		return shared.getBoolean(PREF_OPERATOR_CODES_GENERIC, false);
	}

	public boolean isResellerSupported() {
		SharedPreferences shared = getShared();
		boolean isSupported = shared.getBoolean(PREF_RESELLER_VERIFIED, false);
		return isSupported;
	}

	public void setResellerSupported(boolean supported) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_RESELLER_VERIFIED, supported);
		edit.commit();
	}

	/**
	 * True when the stored version equals statementVersion, or when statementVersion is the
	 * literal "no_privacy_statement", which needs no stored value. statementVersion must not be
	 * null, or the second equals call throws NullPointerException.
	 */
	public boolean isPrivacyStatementAccepted(String statementVersion) {
		SharedPreferences shared = getShared();
		String acceptedVersion = shared.getString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, "");
		return acceptedVersion.equals(statementVersion) || statementVersion.equals("no_privacy_statement");
	}

	public void setPrivacyStatementAccepted(String statementVersion) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, statementVersion);
		edit.commit();
	}
	
	public boolean isAgoopPrivacyStatementLaunched() {
		SharedPreferences shared = getShared();
		return shared.getBoolean(PREF_AGOOP_PRIVACY_STATEMENT_LAUNCHED, false);
	}

	public void setAgoopPrivacyStatementLaunched(boolean launched) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_AGOOP_PRIVACY_STATEMENT_LAUNCHED, launched);
		edit.commit();
	}

	/**
	 * Stores "", which matches only an empty statementVersion, so real versions report not
	 * accepted until setPrivacyStatementAccepted runs again.
	 */
	public void setPrivacyStatementDeclined() {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, "");
		edit.commit();
	}
	
	/**
	 * Same fallback rule as getBaseUrl, applied to the fixed dvp_url key.
	 */
	public String getBaseDVPUrl(int defaultResId) {
		String url = mPref.getString(PREF_BASE_DVP_URL, null);
		if (url == null || "".equals(url)) {
			url = mContext.getString(defaultResId);
		}
		return url;
	}
	
	/**
	 * An empty or null url removes the key, so getBaseDVPUrl goes back to the resource default.
	 */
	public void setBaseDVPUrl(String dvpUrl) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		if (dvpUrl == null || dvpUrl.length() == 0) {
			edit.remove(PREF_BASE_DVP_URL);
		} else {
			edit.putString(PREF_BASE_DVP_URL, dvpUrl);
		}
		edit.commit();
	}
	
	public String getAdvertisementId() {
		return mPref.getString(PREF_ADVERTISEMENT_ID, null);
	}
	
	/**
	 * A null or empty id is ignored, so any existing stored id is kept rather than cleared.
	 */
	public void setAdvertisementId(String aId) {
		if (aId != null && aId.length() > 0) {
			SharedPreferences shared = getShared();
			Editor edit = shared.edit();
			edit.putString(PREF_ADVERTISEMENT_ID, aId);
			edit.commit();
		}
	}

	public boolean isAdTrackingEnabeld() {
		SharedPreferences shared = getShared();
		return shared.getBoolean(PREF_AD_TRACKING_ENABLED, false);
	}
	
	public void setAdTrackingEnabled(boolean enabled) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_AD_TRACKING_ENABLED, enabled);
		edit.commit();
	}
	
	/**
	 * Timestamps default to 0 when unset. Values are stored in whatever units the caller passes.
	 */
	public long getNextScheduledUpdate() {
		SharedPreferences shared = getShared();
		return shared.getLong(PREF_NEXT_UPDATE, 0);
	}
	
	public void setNextScheduledUpdate(long nextUpdatePTStamp) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putLong(PREF_NEXT_UPDATE, nextUpdatePTStamp);
		edit.commit();
	}
	
	public long getLastUpdate() {
		SharedPreferences shared = getShared();
		return shared.getLong(PREF_LAST_UPDATE, 0);
	}
	
	public void setLastUpdate(long lastUpdatePTStamp) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putLong(PREF_LAST_UPDATE, lastUpdatePTStamp);
		edit.commit();
	}
	
	public long getAlarmTime() {
		SharedPreferences shared = getShared();
		return shared.getLong(PREF_ALARM_TIME, 0);
	}
	
	public void setAlarmTime(long alarmTimePTStamp) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putLong(PREF_ALARM_TIME, alarmTimePTStamp);
		edit.commit();
	}
	
	public void setZMSCrashReport(boolean enabled) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_ZMS_CRASH_REPORT, enabled);
		edit.commit();
	}
	
	/**
	 * Defaults to false, as do the other flag getters here, when the key was never written.
	 */
	public boolean isZMSCrashReport() {
		SharedPreferences shared = getShared();
		return shared.getBoolean(PREF_ZMS_CRASH_REPORT, false);
	}
	
	public void setLocalCrashReport(boolean enabled) {
		SharedPreferences shared = getShared();
		Editor edit = shared.edit();
		edit.putBoolean(PREF_LOCAL_CRASH_REPORT, enabled);
		edit.commit();
	}
	
	public boolean isLocalCrashReport() {
		SharedPreferences shared = getShared();
		return shared.getBoolean(PREF_LOCAL_CRASH_REPORT, false);
	}
	
	public long getFirstUseAlarmTime() {
		SharedPreferences shared = getShared();
		return shared.getLong(PREF_FIRST_USE_ALARM_TIME, 0);
	}
}
