/*
 * Holds the intent actions, analytics page names and intent extra keys used by the carrier zone.
 * Extending the core Constants class lets callers reach both sets through this one class name.
 */
package com.evdaro.zone.lib.carrier;

public class Constants extends com.evdaro.zone.lib.core.Constants {
    public static final String ACTION_ACTIVATE = "activate";

    /**
     * This is the action string to launch DSA, <code>"com.evdaro.zone.DSA_ACTIVITY"</code> .
     */
    public static final String ACTION_DSA_ACTIVITY = "com.evdaro.zone.DSA_ACTIVITY";
    
     /**
     * This is the older action string to launch DSA, <code>"com.evdaro.dsa.DSA_ACTIVITY"</code> .
     */
    public static final String ACTION_OLD_DSA_ACTIVITY = "com.evdaro.dsa.DSA_ACTIVITY";

    /** The ACTION string for the star three (bill pay) interceptor. */
    public static final String ACTION_BILL_PAY_ACTIVITY = "com.evdaro.zone.STAR_THREE";
    
    /**
     * The action for opening customer care. The care page to show is passed in the EXTRA_CARE_PAGE
     * extra.
     */
    public static final String ACTION_CUSTOMER_CARE = "com.evdaro.zone.ACTION_CUSTOMER_CARE";
    
    /**
     * Page names. The _50 variants carry different literal names for the same intercept screens,
     * so choose the one that matches the reporting in use.
     */
    public static final String PAGE_CARE_INTERCEPT = "CareIntercept";

    public static final String PAGE_CARE_INTERCEPT2 = "CareIntercept2";
    
    public static final String PAGE_CARE_INTERCEPT_50 = "SZ : SPPRT: Star 2 Intercept";
    
    public static final String PAGE_BILLPAY_INTERCEPT = "BillpayIntercept";
    
    public static final String PAGE_BILLPAY_INTERCEPT_50 = "SZ : BPI : Bill Pay Support";
    
    public static final String PAGE_ACTIVATE_DEVICE = "ActivateDevice";
    
    public static final String PAGE_HELP = "Help";
    
    public static final String PAGE_HELP2 = "Help2";

    public static final String EXTRA_CARE_PAGE = "com.evdaro.zone.CARE_PAGE";
    
    public static final String EXTRA_PLAY_AUDIO_MESSAGE = "com.evdaro.zone.PLAY_AUDIO_MESSAGE";
}
