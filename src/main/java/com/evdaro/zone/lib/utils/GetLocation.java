/*
 * Supplies the device latitude and longitude as strings, kept in static fields shared by all
 * instances. getLocationAttributes registers one shared listener with the GPS and network
 * providers, then fills any missing values from the last known GPS fix. The first update the
 * listener receives overwrites both values and unregisters it from both providers.
 */
package com.evdaro.zone.lib.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GetLocation
{
  private static LocationManager mlocManager = null;
  private static LocationListener mlocListener;
  /**
   * 15 × 60 × 1000 = 900000 ms, the minimum interval between updates requested below; distance 0
   * sets no distance threshold.
   */
  private static final long MIN_LOCATION_UPDATE_MS = 15L*60L*1000L; //15 mins
  public static String longLocValue = null;
  public static String latLocValue = null;

  public GetLocation ()
  {
    if (mlocListener == null)
      mlocListener = new MyLocationListener();
  }

  /** Update the lat and long attributes */
  public void getLocationAttributes (Context context)
  {
    Location location = null;
    // This must be set before any callback, since the listener's removeUpdates call goes through
    // this static field.
    mlocManager = ((LocationManager) context.getSystemService (Context.LOCATION_SERVICE));
    mlocManager.requestLocationUpdates (LocationManager.GPS_PROVIDER, MIN_LOCATION_UPDATE_MS, 0, mlocListener);
    mlocManager.requestLocationUpdates (LocationManager.NETWORK_PROVIDER, MIN_LOCATION_UPDATE_MS, 0, mlocListener);
    location = mlocManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);
    // Only fill in values the listener has not already set
    if (location != null)
    {
      if (latLocValue == null)
        latLocValue = Double.toString (location.getLatitude ());
      if (longLocValue == null)
        longLocValue = Double.toString (location.getLongitude ());
    }
  }

  /**
   * This is null until a last known GPS fix or a listener update fills it.
   */
  public String getLatitude ()
  {
    return latLocValue;
  }

  public String getLongitude ()
  {
    return longLocValue;
  }

  private static class MyLocationListener implements LocationListener 
  {
    @Override
    public void onLocationChanged (Location loc)
    {
      latLocValue = Double.toString (loc.getLatitude ());
      longLocValue = Double.toString (loc.getLongitude ());
      mlocManager.removeUpdates (mlocListener);
    }
    @Override
    public void onProviderDisabled (String provider)
    {
    }
    @Override
    public void onProviderEnabled (String provider)
    {
    }
    @Override
    public void onStatusChanged (String provider, int status, Bundle extras)
    {
    }
  }
}
