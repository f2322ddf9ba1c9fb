/*
 * Ties the carrier data into the zone lifecycle. onCreate compares the stored reseller ID with the
 * last one seen and wipes zone data when it has changed. It then registers this zone for feed
 * updates, loads the CarrierBrand singleton from saved or bundled data, and maps the carrier_data
 * feed type to CarrierBrand.Loader so later feed entries reach loadFromUrl. clearData rebuilds the
 * brand, and isResellerSupported checks the stored reseller ID against the brand's reseller list.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.Intent;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.core.Zones;

import java.io.File;

import org.apache.log4j.Logger;

public class CarrierZone implements Zone, FeedUpdateListener {
    private static Logger log = Logger.getLogger(CarrierZone.class);

    @Override
    public void onBoot(Context context, Intent intent) {
        log.debug("####################### CarrierZone::onBoot #######################");                
        Prefs prefs = new Prefs(context);
        
        log.debug("(MVNO) CarrierZone onBoot() reseller is supported:"+prefs.isResellerSupported());
        log.debug("(MVNO) CarrierZone onBoot() device is MVNO:"+prefs.isMVNOVerified());
    }

    @Override
    public void onCreate(Context context) {
        log.debug("########CarrierZone.onCreate()");
       Prefs prefs = new Prefs(context);
       try {
          final String theResellerID = prefs.getResellerId();
          final String lastResellerID = prefs.getLastResellerId();
          // The comparison only runs when both IDs are non-empty. Otherwise, as on a first run,
          // whatever getResellerId returned is recorded as the last ID.
          if( Util.isNonEmptyString(lastResellerID) && Util.isNonEmptyString(theResellerID) ) {
              if(!lastResellerID.equals(theResellerID) ) {              
                  final Zones zones = new Zones();
                  // A changed reseller, for example last "A" and now "B", discards all zone data
                  // before the brand is loaded below. Recording "B" afterwards means the clear
                  // happens once per change.
                  zones.clearData(context);
                  prefs.setLastResellerId(theResellerID);  // UPDATE THE LAST RESELLER ID
              }
          } else {
              prefs.setLastResellerId(theResellerID);  // FIRST TIME RUN
          }
      } catch(Exception e) {
          log.error("Unable to get SystemProperties alpha", e);
      }
      catch (Throwable t) {
          log.warn("Unable to get SystemProperties beta", t);
      }     

        // Add this zone to the update service
        FeedUpdateService.addUpdateListener(this);

        // initialize CarrierBrand.
        CarrierBrand.initialize(context, false);

        // After this, feed entries of type carrier_data are handed to CarrierBrand.loadFromUrl,
        // which replaces the singleton only when the feed version is newer.
        CoreZoneParser.addJsonLoader(CarrierBrand.JSON_LOADER_TYPE, new CarrierBrand.Loader());
        FeedUpdateService.addUpdateListener(this);
    }

    @Override
    public void onLaunch(Context context) {
    }

    @Override
    public void exportData(Context context, File path) {
    }

    @Override
    public void clearData(Context context) {
        // Rebuilds the CarrierBrand singleton with the clear flag set, replacing the instance the
        // rest of the zone reads.
        CarrierBrand.initialize(context, true);
    }

    @Override
	public void onFeedUpdate(boolean manual, int totalSaved) {
	}             

    @Override
    public boolean onFeedUpdateError(boolean manual, int totalSaved,
            String errorMsg) {
        return false;
    }

    /**
     * Matches the stored reseller ID against each non-empty entry of the brand's reseller list,
     * ignoring case, so "ab12" matches "AB12". Any exception is logged and leaves the result false
     * unless the finally block sets it.
     */
    public static boolean isResellerSupported(Context context) {
        boolean resellerSupported = false;
        final Prefs prefs = new Prefs(context);
        String resellerId = null;
        CarrierBrand cbd = null;
        try {
            resellerId = prefs.getResellerId();
            log.info("Reseller ID:"+ resellerId);
            cbd = CarrierBrand.instance();
            if( Util.isNonEmptyString(resellerId)) {
                log.info("CarrierBrand version: " + cbd.getVersion());
                final String[] resellerIdSet = cbd.getResellerID();
                log.debug("CarrierBrand reseller data: "+ resellerIdSet);
                if( resellerIdSet!=null ) {
                    for(String candidate : resellerIdSet) {
                        log.debug("resellerId candidate:"+candidate);
                        if( Util.isNonEmptyString(candidate ) && resellerId.equalsIgnoreCase(candidate) ) {
                            resellerSupported=true;
                            break;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            log.error("Unable to retrieve resellerId:", e);
        } catch (Throwable t) {
            log.error("Unable to retrieve resellerId:", t);
        } finally {            
            // This runs even after an exception. With no stored reseller ID and a loaded brand, it
            // saves the first listed ID, stores whether a list exists as the supported flag, and
            // returns true.
            if( Util.isEmptyString(resellerId) && (cbd!=null) ) {
                // Set the first reseller in the list
                final String[] ids = cbd.getResellerID();
                if( ids!=null && ids.length > 0 ) {
                    prefs.setResellerId(ids[0]); 
                }
                prefs.setResellerSupported(ids!=null);
                resellerSupported =true;
            }        
        }
        log.info("isResellerSupported: "+resellerSupported);
        return resellerSupported;
    }
}
