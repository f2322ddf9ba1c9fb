package com.evdaro.internal;

import android.util.Log;

public class SystemPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;

    SystemPropertiesException(String s) {
    	Log.v("SystemPropertiesException", s);
    }

}
