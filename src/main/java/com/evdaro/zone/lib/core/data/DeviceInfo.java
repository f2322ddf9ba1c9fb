/*
 * Pairs a device's mdn with its OS type string. The fields are public and can change after
 * construction.
 */
package com.evdaro.zone.lib.core.data;

public class DeviceInfo {
    public String mMdn;
    public String mOsType;

    public DeviceInfo(String mdn, String osType){
        mMdn = mdn;
        mOsType = osType;
    }

    public String getMdn() {
        return mMdn;
    }

    public String getOsType() {
        return mOsType;
    }
}
