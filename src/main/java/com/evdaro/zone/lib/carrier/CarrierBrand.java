package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.res.Configuration;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.core.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds carrier settings read from JSON; one shared instance is swapped in whole by setInstance,
 * so readers never see a half-built object.
 */
public class CarrierBrand extends ReadOnlyJsonData {
    public static final String GENERIC_CARRIER_CODE = "310000";
    private static final String CARRIER_FILENAME = "carrier_data.json";
    public static final String JSON_LOADER_TYPE = "carrier_data";
    private static Logger log = Logger.getLogger(CarrierBrand.class );
    private static CarrierBrand sInstance = null;
    private final String mApkUrl;
    private final boolean mMVNO;
    private String[] mResellerID;

    /** Returns the singleton instance of the CarrierBrand object. */
    public static CarrierBrand instance() {
        // Returns null until initialize() or a successful loadFromUrl() has run.
        return sInstance;
    }

    // Make setInstance synchronized to make it atomic.
    public static synchronized void setInstance(CarrierBrand info) {
        sInstance = info;
    }

    /**
     * Initializes the singleton instance of CarrierBrand using context.
     * @return The CarrierBrand singleton instance, never null
     */
    public static CarrierBrand initialize(Context context, boolean clear) {
        // A null result is replaced by an empty object, so the instance is always built and every
        // field falls back to its default.
        JSONObject json = initialize(context, CARRIER_FILENAME,
                R.raw.carrier_data, clear);
        if(json == null) {
            json = new JSONObject();
        }
        CarrierBrand instance = new CarrierBrand(context, json);
        setInstance(instance);
        return instance;
    }

    /**
     * Load the brand info from the feed.
     *
     * @param newVersion The version from the (feed-)server.
     */
    public static CarrierBrand loadFromUrl(Context context, String url, long newVersion) {
        long oldVersion = -1;
        if (sInstance != null) {
            oldVersion = instance().getVersion();
        }
        // A negative old version means nothing is loaded yet, so the feed is fetched in any case.
        // Example: old 3, new 3 skips the fetch.
        if((oldVersion < newVersion) || (oldVersion < 0)) {
            JSONObject json = loadJsonFromUrl(context, url);
            if(json == null) {
                json = new JSONObject();
            }
            try {
                CarrierBrand instance = new CarrierBrand(context, json);
                long v = instance.getVersion();
                // The data is saved and swapped in only when its own version beats the current
                // one, so a feed that announces a newer version but serves older data is dropped.
                if(oldVersion < v) {
                    saveJsonData(context, CARRIER_FILENAME, json);
                    setInstance(instance);
                }
            }
            catch (Throwable t) {
                log.error("Creating CarrierBrand", t);
            }
        }
        return instance();
    }

    /**
     * Package-private ctor: use initialize() or loadFromUrl().
     * Creates a CarrierBrand from the default data or from the feed value.
     */
    CarrierBrand(Context context, JSONObject json) {
        super(context, json);

        // Read brand
        String carrierBrandData = json.optString("brand", "ABCDEF");
        log.debug("CarrierData.brand: " + carrierBrandData);

        // debug log info
        long version = getVersion();
        log.debug("CarrierData.version: " + version);
        // Read ResellerID's
        JSONArray cb = json.optJSONArray("reseller.id");
        // Without a "reseller.id" array mResellerID stays null, which callers read as "no reseller
        // data".
        if(cb != null) {
            mResellerID = new String[cb.length()];
            for (int i = 0; i < cb.length(); i++) {
                // Non-string entries become empty strings, so the array length always matches the
                // JSON array.
                mResellerID[i] = cb.optString(i, "");
                log.debug("ResellerId[" + i + "]: " + mResellerID[i]);
            }
        }
        else {
            log.debug("No reseller.id array");
        }
        // Read values
        mMVNO = json.optBoolean("MVNO", false);
        mApkUrl = json.optString("apk.url", "");
    }

    /**
     * Builds a six-digit code from the configuration, each part padded to three digits. Example:
     * mcc 310 and mnc 0 give "310000". Returns an empty string if formatting fails.
     */
    public String getNetworkOperatorCodes(Context context) {

        StringBuilder operator = new StringBuilder();

        final Configuration configuration = context.getResources().getConfiguration();

        // Give preference to the configuration value
        try {
            final NumberFormat f3 = new DecimalFormat("000");
            operator.append(f3.format(configuration.mcc)).append(f3.format(configuration.mnc));
        } catch (Exception e) {
            log.debug("CarrierBrand -getNetworkOperatorCodes():Unable to get MCC/MNC operator codes");
        }

        return operator.toString();
    }

	/**
     * Return the array of all possible reseller ID's
     * @return the reseller ID's, or null if the data has none
     */
    public String[] getResellerID() {
        return mResellerID;
    }

    /**
     * Return whether device is MVNO or not.
     * @return true if the data marks the device as MVNO
     */
    public boolean getMVNO() {
         return mMVNO ;
    }

    /**
     * The apkUrl depends on the current carrierBrand.
     */
    public String getApkUrl() {
        return mApkUrl;
    }

    public static class Loader extends JsonLoader {
        @Override
        public boolean loadJson(Context context, String uri, long version) {
            CarrierBrand.loadFromUrl(context, uri, version);
            // Returns false after every load, whatever the outcome.
            return false;
        }
    }
}
