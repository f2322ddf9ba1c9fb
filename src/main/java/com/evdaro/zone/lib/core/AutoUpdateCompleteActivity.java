package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.zone.lib.util.SimpleZoneDialogListener;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the auto-update complete message and exits the zone when the user
 * confirms or after a short timeout.
 * 
 */
public class AutoUpdateCompleteActivity extends Activity {

	Timer mTimer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get tracker.
		ZoneApplication theApplication = (ZoneApplication) AutoUpdateCompleteActivity.this.getApplication();
		Tracker t = theApplication.getDefaultTracker();

		// Set screen name.
		String zoneName = getString(R.string.app_autoupdate_msg);
		t.setScreenName("Screen~" + zoneName);

		// Send a ScreenView.
		t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, getString(R.string.zone_id))
				.build());

		// The timer and the OK button both lead to exitZone, which cancels the timer so the exit
		// happens once from whichever fires first.
		mTimer = new Timer();

		ZoneDialogFragment dialogFragment = ZoneDialogFragment.newInstance(R.string.app_name,
				R.string.app_autoupdate_msg, R.string.button_ok, -1, -1,
				new SimpleZoneDialogListener() {
					@Override
					public void onDialogPositiveClick(DialogInterface dialog) {
						exitZone();
					}
				});
		// Not cancelable, so back or an outside touch cannot close the dialog without an exit.
		dialogFragment.setCancelable(false);
		dialogFragment.show(getFragmentManager(), "autoupdate");

		// Runs on the timer thread after 5000 ms, not on the UI thread, also when the user has left
		// and the state is already saved.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dialogFragment.dismissAllowingStateLoss();
				exitZone();
			}
		}, 5000);
	}

	@Override
	protected void onDestroy() {
		// A screen recreated on rotation schedules its own timeout.
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Exits by starting LaunchFunAndGames with the exit extra set to true.
	 */
	private void exitZone() {
		// Stops a pending timeout when the user confirms first.
		mTimer.cancel();

		Intent i = new Intent();
		i.putExtra("com.evdaro.extra.EXIT_APPLICATION", true);
		i.setClass(this, LaunchFunAndGames.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
