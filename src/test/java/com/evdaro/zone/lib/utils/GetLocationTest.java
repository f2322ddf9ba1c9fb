package com.evdaro.zone.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GetLocationTest {

    private static Location at(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void takesTheCachedGpsFixThenOneNewFixAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 47.5, 8.25));
        GetLocation.latLocValue = null;
        GetLocation.longLocValue = null;

        GetLocation location = new GetLocation();
        location.getLocationAttributes(context);
        assertEquals("47.5", location.getLatitude());
        assertEquals("8.25", location.getLongitude());

        lm.simulateLocation(at(LocationManager.NETWORK_PROVIDER, 48.0, 9.125));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.0", location.getLatitude());
        assertEquals("9.125", location.getLongitude());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
