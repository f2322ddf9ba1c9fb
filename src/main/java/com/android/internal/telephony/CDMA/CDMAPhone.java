package com.android.internal.telephony.CDMA;

/**
 * Holds the CDMA PRL version for callers that reach it through PhoneFactory.getCDMAPhone().
 */
public class CDMAPhone {
    /***********************************
     * get cdma prl version           *
     ***********************************
     * @return
     * return "66506" temply
     ***********/
    public String getCdmaPrlVersion()
    {
    	// Always returns this fixed value, not one read from the device.
    	return "66506";
    }
}
