package com.evdaro.zone.lib.core.data;

import android.content.Context;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.core.R;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandData extends ReadOnlyJsonData {
    /**
     * This is declared above sInstance because static initializers run in text order, so
     * staticConstructor can only log a failure if this logger is already set.
     */
    private static Logger log = Logger.getLogger(BrandData.class);

    private static final String BRAND_FILENAME = "brand_data.json";
    public static final String JSON_LOADER_TYPE = "brand_data";

    /**
     * This is null if building the default instance throws.
     */
    private static BrandData sInstance = staticConstructor();

    private final String mBrand;
    private String mZoneId;
    private final String mPackId;
    private final String mCopyright;
    private final Long mPollInterval;
    private final Long mAccountRefreshInterval;
    /**
     * When non-null, this replaces the JSON "zoneid" in instances built afterwards; an instance
     * that already exists keeps its own id.
     */
    private static String remoteZoneId = null;
    private static BrandData staticConstructor(){

        BrandData result = null;

        try{
            result = new BrandData(null, new JSONObject());

        }catch(Throwable t){
            log.error("Creating default BrandData", t);
        }
        return result;
    }
    public static String getPath() {
        return BRAND_FILENAME;
    }

    public static BrandData instance() {
        return sInstance;
    }

    protected static void setInstance(BrandData instance){
        sInstance = instance;
    }

    /**
     * A null read yields an instance full of defaults. If construction throws, the error is logged
     * and the previous instance is returned unchanged.
     */
    public static BrandData initialize(Context context, boolean clear){
        JSONObject brandData = ReadOnlyJsonData.initialize(context, BRAND_FILENAME, R.raw.brand_data, clear);
        if (brandData == null) {
            brandData = new JSONObject();
        }

        try{
            BrandData result = new BrandData(context,brandData);
            setInstance(result);
        }catch(Throwable t){
            log.error("Creating BrandData", t);
        }
        return sInstance;
    }

    public static BrandData loadFromUrl(Context context, String url, long newVersion){
        long oldVersion = -1;

        if (sInstance != null) {
            oldVersion = sInstance.getVersion();
        }

        // A missing instance counts as version -1, so it always downloads. Example: current 3 with
        // newVersion 5 downloads, while current 5 with newVersion 5 does not.
        if (oldVersion < newVersion || oldVersion <  0) {
            JSONObject brandData = ReadOnlyJsonData.loadJsonFromUrl(context,url);
            if (brandData == null) {
                brandData = new JSONObject();
            }
            try{
                BrandData result = new BrandData(context, brandData);
                // The downloaded copy's own version decides, not newVersion: with current 3, a
                // download reporting 4 is saved and installed, while one reporting 3 or less is
                // dropped unsaved.
                long downloadedVersion = result.getVersion();
                // Only keep the downloaded data if it is newer than the current one.
                if(oldVersion < downloadedVersion){
                    ReadOnlyJsonData.saveJsonData(context, BRAND_FILENAME, brandData);
                    setInstance(result);
                }
            }catch(Throwable t){
                log.error("Creating BrandData", t);
            }
        }
        return sInstance;
    }

    protected BrandData(Context context, JSONObject data) throws JSONException{
        super(context, data);
        mPollInterval = data.optLong("pollInterval", -1);
        mAccountRefreshInterval = data.optLong("accountRefreshInterval", 3600000); //Defaults to once per hour. 3600s = 3600000ms
        mBrand = data.optString("brand", "Unknown");
        if(remoteZoneId == null){
            mZoneId = data.optString("zoneid", "Unknown");
        }else{
            mZoneId = remoteZoneId;
        }
        // The default is the zone id chosen above, so a setZoneId override also becomes the pack
        // id when "packid" is absent.
        mPackId = data.optString("packid", mZoneId);
        if(context!=null){
            mCopyright = data.optString("copyright", context.getString(R.string.copyright));
        }else{
            mCopyright = data.optString("copyright", "Copyright (c) 2011 - 2014 Example Corp.  All rights reserved.");
        }

    }

    public String getBrand() {
        return mBrand;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public String getPackId() {
        return mPackId;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public long getPollInterval() {
        return mPollInterval;
    }

    public long getAccountRefreshInterval() {
        return mAccountRefreshInterval;
    }

    /**
     * Zero or negative values, including the -1 default for a missing "pollInterval", count as
     * unset: with 0 stored and defaultValue 60000, it returns 60000.
     */
    public long getPollInterval(long defaultValue) {
        long result = mPollInterval;

        if(mPollInterval<=0){
            result = defaultValue;
        }

        return result;
    }

    public static void setZoneId(String zoneId){
        remoteZoneId = zoneId;
    }

    public static String getRemoteZoneId(){
        return remoteZoneId;
    }



    public static class Loader extends JsonLoader{
            @Override
            public boolean loadJson(Context context, String url, long version){
                BrandData.loadFromUrl(context,url,version);
                return false;
            }
    }

}
