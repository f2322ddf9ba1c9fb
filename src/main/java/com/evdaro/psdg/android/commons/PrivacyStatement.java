package com.evdaro.psdg.android.commons;

import android.content.Context;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of the cached privacy statement JSON, plus the user's acceptance state kept in
 * Prefs. A process-wide instance is held in sInstance and replaced by initialize.
 */
public class PrivacyStatement extends ReadOnlyJsonData {
    private static final String FIELD_STATEMENT_VERSION = "statement_version";
    private static final String FIELD_STATEMENT_SOURCE = "statement_source";
    private static final String FIELD_STATEMENT_SOURCE_Z5 = "statement_source_z5";

    private static final String PRIVACY_FILENAME = "privacy_statement.json";
    private static PrivacyStatement sInstance = null;
    private static Logger log = Logger.getLogger(PrivacyStatement.class);

    /**
     * Unsynchronized read; may return null before initialize has run or if construction failed.
     */
    public static PrivacyStatement instance() {
        return sInstance;
    }

    /**
     * Getter for the path to the {@link PrivacyStatement} JSON file.
     */
    public static String getPath() {
        return PRIVACY_FILENAME;
    }
    
    /**
     * Thread safe way of retrieving instance.
     */
    public static synchronized PrivacyStatement instanceSync() {
        return sInstance;
    }

    /**
     * Thread safe way of setting the instance.
     */
    public static synchronized void setInstance(PrivacyStatement newInstance) {
        sInstance = newInstance;
    }

    /**
     * Loads the cached file, refreshing it from the bundled resource when needed. If both sources
     * fail, an empty object is used, so all statement fields become empty strings. If construction
     * throws, the previous instance is kept and returned.
     */
    public static PrivacyStatement initialize(Context context, boolean forceClear) {
        JSONObject data = initialize(context, PRIVACY_FILENAME, R.raw.privacy_statement, forceClear);
        if (data == null) {
            data = new JSONObject();
        }

        try {
            PrivacyStatement statement = new PrivacyStatement(context, data);
            setInstance(statement);
        } catch (Throwable error) {
            log.error("Creating new GuardianData", error);
        }
        return sInstance;
    }

    private String mStatementVersion = null;
    private String mStatementSource = null;
    private String mStatementSourceZ5 = null;
    

    private final Prefs mPrefs;

    public PrivacyStatement(Context context, JSONObject data) throws JSONException {
        super(context, data);

        mPrefs = new Prefs(context);

        // optString yields an empty string, not null, for a missing key, so after construction
        // these fields are never null; the null checks elsewhere only matter if that changes.
        if (data != null) {
            mStatementVersion = data.optString(FIELD_STATEMENT_VERSION);
            mStatementSource = data.optString(FIELD_STATEMENT_SOURCE);
            mStatementSourceZ5 = data.optString(FIELD_STATEMENT_SOURCE_Z5);
        }
    }

    /**
     * Getter for the privacy statement version. If null no statement is defined to show to the user
     */
    public String getStatementVersion() {
        return mStatementVersion;
    }

    /**
     * @return the statement source location
     */
    public String getStatementSource() {
        return mStatementSource;
    }

    /**
     * @return the statement source location for zone5 customers
     */
    public String getStatementSourceZ5() {
        return mStatementSourceZ5;
    }

    /**
     * Gets the statement source based on zone5 status
     * 
     * @param perZoneFiveVersion - true for zone5 version of statement
     * @return statement source string
     */
    public String getStatementSourcePerVersion(boolean perZoneFiveVersion) {
        // Falls back to the default source when the zone5 source is null or empty.
        String sourceURL = mStatementSource;
        if (perZoneFiveVersion) {
            if (mStatementSourceZ5 != null && mStatementSourceZ5.length() > 0) {
                sourceURL = mStatementSourceZ5;
            }
        }
        return sourceURL;
    }

    /**
     * Sets the user acknowledgement of the privacy statement
     * 
     * @param acknowledged true if the user has acknowledged the statement being displayed
     */
    public void setPrivacyStatementAcknowledged(boolean acknowledged) {
        if (acknowledged) {
            // Acceptance is recorded against the current version, so a newer statement version
            // needs a fresh acceptance.
            mPrefs.setPrivacyStatementAccepted(mStatementVersion);
        } else {
            mPrefs.setPrivacyStatementDeclined();
        }
    }

    public boolean isAcknowledged() {
        // A null version counts as acknowledged, meaning nothing to show; an empty version from a
        // missing key still goes to Prefs.
        return mStatementVersion == null || mPrefs.isPrivacyStatementAccepted(mStatementVersion);
    }

    /**
     * Get the flag which indicates that the agoop privacy statement UI has been previously launched
     */
    public boolean isAgoopStatementLaunched() {
        return mPrefs.isAgoopPrivacyStatementLaunched();
    }

    /**
     * Set/reset the flag which indicates that the agoop privacy statement UI has been launched
     * 
     * @param isLaunched true if the statement UI has been launched
     */
    public void setAgoopStatementLaunched(boolean isLaunched) {
        mPrefs.setAgoopPrivacyStatementLaunched(isLaunched);
    }
}
