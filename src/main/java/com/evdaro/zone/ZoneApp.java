/*
 * Application start-up that configures process-wide services in a fixed order and then registers
 * the app's zones. Logging, the installer, the initial-content flag and Prefs are set up before
 * super.onCreate. Carrier data is read next and written into Prefs, then the core, carrier and
 * entertainment zones are added and created together. On two device models, the action menu is
 * routed through a PopupMenu built by the nested adapter classes.
 */
package com.evdaro.zone;

import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.evdaro.fng.R;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.logging.Log4JConfigurer;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.core.ActionMenuAdapter;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.core.Zones;
import com.evdaro.zone.lib.entertainment.EntertainmentZone;
import com.evdaro.zone.lib.installer.ics.ZoneInstallerICS;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ZoneApp extends ZoneApplication {

	private static final Logger log = Logger.getLogger(ZoneApp.class);
	private CarrierBrand mBrand;
	
	private Prefs mPrefs;
	
	@Override
	public void onCreate() {
		// On these Samsung models the action menu is shown as a popup menu.
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
				("SPH-P500".equalsIgnoreCase(Build.MODEL) ||
				 "SPH-P600".equalsIgnoreCase(Build.MODEL))) {
			ActionMenuAdapter.installAdapter(new PopupMenuAdapter());
		}

		Log4JConfigurer.configureLogcatOnly(this, Level.INFO, "Zone:"); 
		
		ZoneInstallerICS.initialize(this);
		
        FeedUpdateService.setHasInitialLocalContent(true);
		// Created before setupCarrierInfo, which writes the reseller, MVNO, update path and
		// operator flags into it.
		mPrefs = new Prefs(this);
 
		super.onCreate();
		
		// Setup carrier specific information
		setupCarrierInfo();
		
		// Register and create the zones.
		Zones zones = new Zones();
		zones.addZone(new CoreZone());
		zones.addZone(new CarrierZone());
		zones.addZone(new EntertainmentZone());
		zones.onCreate(this);
	}

	/**
	 * Registers a loader for the carrier_data key and stores brand details in Prefs; any exception
	 * stops the remaining steps and is only logged, so app start-up continues.
	 */
	private void setupCarrierInfo() {
		try {
			CarrierBrand.initialize(this, false);
			CoreZoneParser.addJsonLoader("carrier_data", new CarrierBrand.Loader());
			mBrand = CarrierBrand.instance();

			// Store reseller and MVNO information in the prefs
			mPrefs.setResellerSupported(CarrierZone.isResellerSupported(this));
			mPrefs.setMVNOVerified(mBrand.getMVNO());
			// The %RESELLERID% placeholder in the brand's APK path is replaced by the reseller id;
			// for example, update-%RESELLERID% with id 42 becomes update-42.
			mPrefs.setLatestVersionPath(mBrand.getApkUrl().replaceAll("%RESELLERID%", mPrefs.getResellerId()));
			String operatorCode = mBrand.getNetworkOperatorCodes(this);
			if (Util.isEmptyString(operatorCode) || operatorCode.equals("310000")) {
				mPrefs.setMobileOperatorCodesGeneric(true);
			}
			log.debug("(MVNO) ZoneApp CarrierInfo(): Reseller ID is:" + mPrefs.getResellerId() +
					" resellerSupported:" + mPrefs.isResellerSupported() +
					" MVNO device:" + mPrefs.isMVNOVerified() + 
					" Android OEM Operator Codes:" + operatorCode);
		} catch (Exception e) {
			log.error("(MVNO) ZoneApp setupCarrierInfo:Unable to retrieve Carrier Info:", e);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// totalMemory is the heap the VM currently reserves, logged next to maxMemory, its
		// ceiling.
		log.error("System is getting low on memory!, available=" + Runtime.getRuntime().totalMemory() + " Max memory=" + Runtime.getRuntime().maxMemory() );
	}

	//-----------------------------------------------------------------
	// Popup menu implementation of the action menu.
	//-----------------------------------------------------------------

	public static class PopupMenuListenerAdapter implements PopupMenu.OnMenuItemClickListener {
		private final ActionMenuAdapter.ActionMenuListener mListener;

		public PopupMenuListenerAdapter(ActionMenuAdapter.ActionMenuListener listener) {
			mListener = listener;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean result = false;
			// Returns false when no listener was given, so the popup treats the click as
			// unhandled.
			if (mListener != null) {
				result = mListener.onMenuItemSelected(item);
			}
			return result;
		}
	}
	
	public static class PopupMenuAdapter implements ActionMenuAdapter.Adapter {

		@Override
		public void onActionMenu(Activity activity, View view, ActionMenuAdapter.ActionMenuListener listener) {
			// A new popup is built on each call, anchored to the given view and filled from
			// main_menu, with clicks passed on to the listener.
			PopupMenu popup = new PopupMenu(activity, view);
			popup.setOnMenuItemClickListener(new PopupMenuListenerAdapter(listener));
			popup.inflate(R.menu.main_menu);
			popup.show();
		}
		
	}
	
}
