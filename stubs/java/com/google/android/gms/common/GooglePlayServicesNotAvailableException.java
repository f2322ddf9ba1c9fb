// Stand-in for Google Play services (play-services-basement), which is not served here: the
// exception that says Play services is not available on this device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (" + errorCode + ")");
    }
}
