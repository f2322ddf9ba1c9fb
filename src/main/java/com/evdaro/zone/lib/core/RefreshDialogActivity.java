/*
 * Shows a title-less refresh dialog and reports a screen view to the application's default
 * analytics tracker, tagging custom dimension 1 with the zone id string. The back key is ignored.
 * The activity closes itself when it is started or re-delivered with ACTION_FINISH.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.log4j.Logger;

public class RefreshDialogActivity extends Activity {
	private final Logger log = Logger.getLogger(RefreshDialogActivity.class);
	
	public static final String ACTION_FINISH = "com.evdaro.zone.lib.core.RefreshDialogActivity.ACTION_FINISH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		log.debug("onCreate " + getIntent().getAction());
		setContentView(R.layout.refresh_dialog_activity);

		final ZoneApplication app = (ZoneApplication) getApplication();
		final Tracker tracker = app.getDefaultTracker();
		tracker.setScreenName("Screen~" + getString(R.string.refresh));
		tracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, getString(R.string.zone_id)).build());

		// A launch that already carries ACTION_FINISH closes the dialog right after it is shown.
		if (ACTION_FINISH.equals(getIntent().getAction())) {
			if (!isFinishing()) {
				updateUI();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		log.debug("onNewIntent " + intent.getAction());
		// Handles the finish request when the intent reaches an instance that already exists; the
		// isFinishing check avoids finishing twice.
		if (ACTION_FINISH.equals(intent.getAction())) {
			if (!isFinishing()) {
				updateUI();
			}
		}
	}

	private void updateUI() {
		finish();
	}

	/**
	 * Swallowing the back press stops the user from closing the dialog with the back key.
	 */
	@Override
	public void onBackPressed() {
		//NA - disable back
	}
}
