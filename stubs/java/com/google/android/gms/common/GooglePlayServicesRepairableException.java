// Stand-in for Google Play services (play-services-basement), which is not served here: the
// exception that says Play services needs repair (never thrown by these stand-ins).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
