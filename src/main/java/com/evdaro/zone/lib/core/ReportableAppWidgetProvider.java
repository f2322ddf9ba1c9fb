package com.evdaro.zone.lib.core;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Looper;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

/**
 * An abstract class that upon being enabled or deleted will log a request
 * in the ReportingDB to report the usage.
 */
public abstract class ReportableAppWidgetProvider extends AppWidgetProvider {
	private final Logger log = Logger.getLogger(ReportableAppWidgetProvider.class);

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	
		// A null item is logged and rethrown rather than skipped, so a subclass that returns null
		// fails loudly in the broadcast.
		ReportItem ri = getEnabledReportItem();
		if (ri == null) {
			NullPointerException ex = new NullPointerException("The Enabled ReportItem was null");
			log.error(ex);
			throw ex;
		}
		
		// Each event starts its own thread; inserts for enable and delete may finish in any order.
		new ReportThread(context, ri).start();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Called once per delete batch, so several widgets removed together give one report item.
		super.onDeleted(context, appWidgetIds);
		
		ReportItem ri = getDeletedReportItem();
		if (ri == null) {
			NullPointerException ex = new NullPointerException("The Deleted ReportItem was null");
			log.error(ex);
			throw ex;
		}
		
		new ReportThread(context, ri).start();
	}	

	private class ReportThread extends Thread {
		private final Context ctx;
		private final ReportItem ri;

		public ReportThread(Context ctx, ReportItem ri) {
			this.ctx = ctx;
			this.ri = ri;
		}

		@Override
		public void run() {
			log.debug("Adding report item: " + ri.getType() + " : " + ri.getAction());
			Looper.prepare(); // the insert's AsyncQueryHandler needs a Looper on this thread
			ReportingDB.insert(ctx, ri);
		}
	}

	/**
	 * This method will be called to retrieve a packaged instance of the ReportItem to
	 *  be recorded upon enable.
	 * @return The ReportItem which is to be logged upon this event occurring.
	 */
	protected abstract ReportItem getEnabledReportItem();

	/**
	 * This method will be called to retrieve a packaged instance of the ReportItem to
	 *  be recorded upon deletion.
	 * @return The ReportItem which is to be logged upon this event occurring.
	 */
	protected abstract ReportItem getDeletedReportItem();

}
