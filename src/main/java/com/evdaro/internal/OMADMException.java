package com.evdaro.internal;

import android.util.Log;

public class OMADMException extends Exception {

	private static final long serialVersionUID = 3L;

    /**
     * Only logs the text at verbose level; it is not passed to Exception, so getMessage returns
     * null.
     */
    OMADMException(String s) {
    	Log.v("OMADMException", s);
    }

}
