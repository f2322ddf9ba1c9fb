/*
 * Turns integer error codes into user feedback for one Activity. checkNetworkAvailablity yields a
 * code, and handleError(int) either picks a message string or opens a yes/no dialog for network or
 * location problems. Every path ends by passing the code and message to the observer, if one is
 * set. On the dialog paths that happens only after a button is tapped and the dialog is dismissed.
 * The string-based methods do nothing here.
 */
package com.evdaro.zone.lib.core.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.SlideDialogFragment;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.SimpleZoneDialogListener;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import org.apache.log4j.Logger;

/**
 * The GenericErrorHandler is used for API's that are not using data provider to get the data.
 * 
 */
public class GenericErrorHandler implements IZoneErrorHandler{
	protected static Logger sLog = Logger
			.getLogger(GenericErrorHandler.class);

	protected Activity mActivity;
	/**
	 * Holds the most recent dialog; each network or location error replaces it.
	 */
	protected SlideDialogFragment mDialogFragment;
	
	/**
	 * Optional; when null, completion is not reported to anyone.
	 */
	protected IErrorHandlingObserver mErrorHandlingObserver;

	public GenericErrorHandler(Activity activity){
		mActivity = activity;
	}

	@Override
	public void setErrorHandlerObserver(IErrorHandlingObserver observer){
		mErrorHandlingObserver = observer;
	}
	
	/*
	 * Response data is not handled by this handler; it is ignored.
	 */
	@Override
	public void handleError(String data) {}

	@Override
	public int checkNetworkAvailablity() {
		int errorConst = ErrorConstants.NO_ERROR;
		if(Util.isAirplaneMode(mActivity)){
			errorConst = ErrorConstants.ERROR_AIRPLANE_MODE;
		}
		// Both checks run in turn, so with airplane mode on and no active network the later check
		// wins and -101, not -100, is returned.
		if (!isDataNetworkActive()) {
			errorConst = ErrorConstants.ERROR_NO_CONNECTIVITY;
		}
		return errorConst;
	}

	/*
	 * Response data is never treated as an error by this handler.
	 */
	@Override
	public boolean isError(String data) { return false; }

	@Override
	public void handleError(int errorId) {
		sLog.debug("Error Id: " + errorId);
		// Fallback message for every code not matched below, such as ERROR_NETWORK_TIMEOUT or the
		// EAI codes.
		int resId = R.string.unknown_error;
		if (errorId == ErrorConstants.ERROR_AIRPLANE_MODE) { // Airplane Mode
			resId = R.string.airplane_message;
			Utils.checkAirplaneMode(mActivity);
		} else {
			if(errorId == ErrorConstants.ERROR_NO_CONNECTIVITY){ // No Data Connectivity
				handleNetworkError(errorId);
				// Returns early because completion is reported from the dialog's button handlers,
				// not from the end of this method.
				return;
			}
			else if(errorId == ErrorConstants.SYSTEM_ERROR){ // System is not avaiable, try later
				resId = R.string.zone_connection_error;
				sLog.info("handleError - System not available. Try again later.");
			}
			else if(errorId == ErrorConstants.ERROR_NO_LOCATION_SERVICE){ // Location Not Enabled
				handleLocationError(errorId);
				return;
			}
			else{// For any other error.
				sLog
						.info("handleError - Unknown Error, Please try later.");
			}
		}
		// Reached for airplane mode, system error and unknown codes, and reports completion at
		// once with the chosen string.
		errorHandlingCompleted(errorId, mActivity.getString(resId));
	}
	
	private boolean isDataNetworkActive() {

		ConnectivityManager connMan = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when an active network exists and reports itself connected.
		return (connMan.getActiveNetworkInfo() != null
				&& connMan.getActiveNetworkInfo().isConnected()) ? true : false;
	}

	private void handleNetworkError(final int errorId) {
		final String errorMessage = mActivity.getString(R.string.zone_network_connection_error);
		// Either button dismisses and reports the code with the network message; yes also opens
		// wireless settings first.
		mDialogFragment = ZoneDialogFragment.newInstance(
				R.string.error_title,
				R.string.zone_network_connection_error,
				R.string.button_yes,
				-1,
				R.string.button_no,
				new SimpleZoneDialogListener() {
					@Override
					public void onDialogPositiveClick(
							DialogInterface dialog) {
						mActivity.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
						dismissDialog(dialog, errorId, errorMessage);
					}
					@Override
					public void onDialogNegativeClick(
							DialogInterface dialog) {
						dismissDialog(dialog, errorId, errorMessage);
					}
				});
		mDialogFragment.show(mActivity.getFragmentManager(),
				"handle_network_error");
	}

	private void handleLocationError(final int errorId) {
		final String errorMessage = mActivity.getString(R.string.location_service_error);
		// The message is passed as a string here, while the network dialog passes a resource id.
		mDialogFragment = ZoneDialogFragment.newInstance(
				R.string.location_service_error_title,
				errorMessage,
				R.string.button_yes,
				-1,
				R.string.button_no,
				new SimpleZoneDialogListener() {
					@Override
					public void onDialogPositiveClick(
							DialogInterface dialog) {
						// Launch settings, allowing user to make a change
						Intent locationIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Request code 0 means the Activity's onActivityResult is called when the
						// user comes back from location settings.
						mActivity.startActivityForResult(locationIntent, 0);
						dismissDialog(dialog, errorId, errorMessage);
					}
					@Override
					public void onDialogNegativeClick(
							DialogInterface dialog) {
						dismissDialog(dialog, errorId, errorMessage);
					}
				});
		mDialogFragment.show(mActivity.getFragmentManager(),
				"handle_location_error");
	}

	protected void errorHandlingCompleted(int errorId, String message){
		if(mErrorHandlingObserver != null ){
			mErrorHandlingObserver.onErrorHandlingCompleted(errorId, message);
		}
	}
	
	/**
	 * Used by both dialogs, so the dialog is dismissed before the observer is called.
	 */
	protected void dismissDialog(DialogInterface dialog, int errorId, String errorMsg){
		dialog.dismiss();
		errorHandlingCompleted(errorId, errorMsg);
	}
	
	protected void showToast(int resId){
		Messaging.showToast(mActivity, resId);
	}
}
