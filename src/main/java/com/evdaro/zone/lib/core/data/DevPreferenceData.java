/*
 * Reads device preference strings (mdn, meid, nai, reseller) from a JSON raw resource named after
 * the app's package. initialize finds and parses that resource through fetchJson. The constructor
 * then hands the object to the base class and copies the four strings into fields. A missing
 * resource or any construction failure gives null, so callers must check the result.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class DevPreferenceData extends ReadOnlyJsonData {
    private static Logger log = Logger.getLogger(DevPreferenceData.class);
    private String mMdn;
    private String mMeid;
    private String mNai;
    private String mReseller;

    protected DevPreferenceData(Context context, JSONObject json) {
        super(context, json);
        parseJson(json);
    }

    /**
     * Returns null both when no resource could be read and when construction throws; the error is
     * only logged.
     */
    public static DevPreferenceData initialize(Context context){
        DevPreferenceData result = null;

        JSONObject prefData = fetchJson(context);

        if (prefData == null) {
            result = null;
        }else{
            try{
                result = new DevPreferenceData(context, prefData);
            }catch(Throwable t){
                log.error("Creating DevPreferenceData", t);
            }
        }
        return result;
    }

    // Reads the raw resource named after the package, with dots replaced by underscores.
    private static JSONObject fetchJson(Context context){
        JSONObject jsonResourceObject = null;
        InputStream inputStream = null;

        // Example: package com.a.b looks up the raw resource com_a_b.
        String packageName = context.getPackageName().replace(".", "_");

        int resId = context.getResources().getIdentifier(packageName, "raw", context.getPackageName());

        if (resId == -1) {
            jsonResourceObject = null;
        } else {
            try {
                inputStream = context.getResources().openRawResource(resId);
                jsonResourceObject = ReadOnlyJsonData.readInputStream(inputStream);
            } catch (Throwable t) {
                log.error("Initializing resource data from " + resId, t);
            } finally {
                // Closing happens in finally so the stream is released whether reading succeeded
                // or threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable t) {
                        log.debug("Error closing input stream: ", t);
                    }
                }
            }
        }

        return jsonResourceObject;
    }


    private void parseJson(JSONObject json) {

        try {
            // getString throws on the first missing key and skips the rest: if "nai" is absent,
            // mdn and meid are set while nai and reseller stay null.
            mMdn = json.getString("mdn");
            mMeid = json.getString("meid");
            mNai = json.getString("nai");
            mReseller = json.getString("reseller");
        } catch (JSONException e) {
            log.debug("Failed JSON Parse on DevPreferenceData");
        }

    }

    public final String getMdn() {
        return mMdn;
    }

    public final String getMeid() {
        return mMeid;
    }

    public final String getNai() {
        return mNai;
    }

    public final String getReseller() {
        return mReseller;
    }


}
