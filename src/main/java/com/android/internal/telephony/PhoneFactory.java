package com.android.internal.telephony;

import com.android.internal.telephony.CDMA.CDMAPhone;

/**
 * Gives out phone objects; neither method shares or caches an instance.
 */
public class PhoneFactory {
    /***********************************
     * get default phone              *
     ***********************************
     * @return
     * null
     ***********/
    public static Phone getDefaultPhone()
    {
    	// Always null, so callers must check for null before using the result.
    	return null;
    }
    
    /***********************************
     * get cdma phone                 *
     ***********************************
     * @return
     * CDMAPhone mPhone base on framework
     ***********/
    public static CDMAPhone getCDMAPhone()
    {
    	// Each call builds a new CDMAPhone, so two calls never return the same object.
    	CDMAPhone mPhone = new CDMAPhone();
    	return mPhone;
    }
}
