package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

/**
 * This is a special "pass-through" activity that intercepts the launch to a destination
 * activity in order to collect information specific to a user needing to be reported.
 */
public class ReportableActivity extends Activity {
	private final Logger log = Logger.getLogger(ReportableActivity.class);

	/**
	 * This Parcelable contains the Intent to be started upon receipt
	 *  of the ReportableActivity.
	 */
	public static final String EXTRA_TARGET_INTENT = "TargetIntent";

	/**
	 * This Serializable contains the ReportItem to be inserted upon receipt
	 *  of the ReportableActivity.
	 */
	public static final String EXTRA_REPORT_ITEM = "ReportItem";

	public static final String ACTION_MAIN = "com.evdaro.zone.lib.core.ReportableActivity.ACTION_MAIN";

	/**
	 * Get an Intent that will instantiate the ReportableActivity with all necessary extras.
	 * 
	 * @param ctx The current context.
	 * @param targetIntent The Intent to start after logging.
	 * @param reportItem The reportItem to log.
	 * @return The new Intent.
	 */
	public static Intent getReportableIntent(Context ctx, Intent targetIntent, ReportItem reportItem) {
		// Both extras are optional; a missing one is just skipped in onCreate.
		Intent i = new Intent(ctx, ReportableActivity.class);
		i.putExtra(EXTRA_REPORT_ITEM, reportItem);
		i.putExtra(EXTRA_TARGET_INTENT, targetIntent);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		log.debug("Entered onCreate");

		// The insert runs on a background thread so the database write does not hold up the launch
		// of the target activity.
		final ReportItem ri = (ReportItem) getIntent().getSerializableExtra(EXTRA_REPORT_ITEM);
		if (ri != null) {
			log.debug("Adding report item: " + ri.getType() + " : " + ri.getAction());

			// Delegate the insert to a separate thread instead of
			// running it in onCreate
			new ReportThread(this, ri).start();
		}

		// The pass-through always finishes, even with no target intent, so it never stays visible.
		Intent i = (Intent) getIntent().getParcelableExtra(EXTRA_TARGET_INTENT);
		if (i != null) {
			log.debug("Starting the target activity");
			startActivity(i);
		}

		finish();
	}

	/**
	 * Holds the activity as its Context after finish(), until the insert returns.
	 */
	private class ReportThread extends Thread {
		private final Context ctx;
		private final ReportItem ri;

		public ReportThread(Context ctx, ReportItem ri) {
			this.ctx = ctx;
			this.ri = ri;
		}

		@Override
		public void run() {
			Looper.prepare(); // the insert's AsyncQueryHandler needs a Looper on this thread
			ReportingDB.insert(this.ctx, this.ri);
		}
	}

}
