/*
 * Adds carrier-specific keys to the core shared preferences wrapper: the last reseller ID seen and
 * the last version code. Each setter commits synchronously.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs extends com.evdaro.zone.lib.core.Prefs {
    
    private static final String PREF_LAST_RESELLER_ID = "lastResellerId";    
    private static final String PREF_LAST_VERSION_CODE = "lastVersionCode";

    public Prefs(Context context, String name) {
        super(context, name);
    }

    public Prefs(Context context) {
        super(context);
    }

    public String getLastResellerId() {
        // Returns "" when no ID has been stored. CarrierZone.onCreate treats this as a first run.
        return getShared().getString(PREF_LAST_RESELLER_ID, "");
    }

    public void setLastResellerId(String reseller) {
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(PREF_LAST_RESELLER_ID, reseller);
        editor.commit();
    }

    public int getLastVersionCode() {
        // Returns -1 when no version code has been stored yet.
        return getShared().getInt(PREF_LAST_VERSION_CODE, -1);
    }

    public void setLastVersionCode(int version) {
        getShared().edit().putInt(PREF_LAST_VERSION_CODE, version).commit();
    }
}
