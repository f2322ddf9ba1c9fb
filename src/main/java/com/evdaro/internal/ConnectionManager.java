package com.evdaro.internal;

import android.util.Log;

/**
 * Data connection control. Every method here only logs, and none throws its declared exception.
 */
public class ConnectionManager {
	/**
	 * The error codes start at 1000 so they stay apart from the profile values 0 to 100 below.
	 */
	public static final int DATA_UNAVAILABLE = 1000;
	public static final int DATA_NOT_ALLOWED = 1001;
    public static final int DEFAULT = 0;
    public static final int CDMA_SLOT0 = 100;
    public static final int CDMA_SLOT1 = 1;
    public static final int WIFI = 2;
    public static final int WIMAX = 3;

    public ConnectionManager() {
    	Log.v("ConnectionManager", "ConnectionManager()");
    }

    public int getDataProfile() throws ConnectionManagerException {
    	Log.v("ConnectionManager", "getDataProfile()");
    	// Always reports DEFAULT, whatever was last requested.
    	return DEFAULT;
    }

    /**
     * The requested profile is logged and not stored, so getDataProfile() does not reflect it.
     */
    public void requestDataProfile(int dataconnection) throws ConnectionManagerException {
    	String dataconnectionString = String.valueOf(dataconnection);
    	Log.v("ConnectionManager", "requestDataProfile(" + dataconnectionString + ")");
    }

    public void release() {
    	Log.v("ConnectionManager", "release()");
    }

    public void setDSAProxy(String strIP, int iPort) {
    	Log.v("ConnectionManager", "setDSAProxy(" + strIP + ", " + iPort + ")");
    }

    public void releaseDSAProxy() {
    	Log.v("ConnectionManager", "releaseDSAProxy()");
    }

}
