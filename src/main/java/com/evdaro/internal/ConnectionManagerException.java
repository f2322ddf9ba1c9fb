package com.evdaro.internal;

import android.util.Log;

public class ConnectionManagerException extends Exception {

	private static final long serialVersionUID = 2L;

    /**
     * Package-private, so only classes in com.evdaro.internal can create this exception.
     */
    ConnectionManagerException(String s) {
    	Log.v("ConnectionManagerException", s);
    }

}
