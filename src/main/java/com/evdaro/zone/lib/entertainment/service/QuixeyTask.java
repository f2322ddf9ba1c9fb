package com.evdaro.zone.lib.entertainment.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscParser;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * The QuixeyTask class is a background task that HTTP reads the search
 * results from quixey server.
 * 
 * After finished reading, it informs the registered iQuixeyTaskListener of
 * the data returned.
 */

public class QuixeyTask {

	/**
	 * Fetches search results for one query and filter and passes them to the listener. Only one
	 * request runs at a time per instance.
	 */
	private static Logger log = Logger.getLogger(QuixeyTask.class);
	private static final String QUIXEY_DISCOVER_CHANNEL = "discover";
	private static final String QUIXEY_GAMES_CHANNEL = "games";

	public enum AppType {
		APP_FREE {
			@Override
			public String toString() {
				return "FREE APPS";
			}
		},
		APP_PAID {
			@Override
			public String toString() {
				return "PAID APPS";
			}
		},
		APP_ALL {
			@Override
			public String toString() {
				return "ALL APPS";
			}
		}
	}

	public enum Status {
		STATUS_IDLE, STATUS_CANCELED, STATUS_RUNNING, STATUS_DONE
	}

	/*
	 * Sends the data read from quixey server to UI
	 */
	public interface iQuixeyTaskListener {
		public void reportQuixeyList(AppType appType,
				LinkedList<QuixeyResultData> quixeyResultList);

		public void reportError(String msg);

		public void reportStatus(int status);

		public void preSearch(AppType appType);
	}

	/**
	 * mStatus is written from both the background thread and the UI thread without
	 * synchronization.
	 */
	private Status mStatus = Status.STATUS_IDLE;
	private iQuixeyTaskListener mQuixeyListener = null;
	private Task mTask = null;
	private AppType mAppType = AppType.APP_ALL;

	Context context;

	public QuixeyTask(Context context) {
		this.context = context;
	}

	/**
	 * The setListener() method registers a listener.
	 */
	public void setListener(final iQuixeyTaskListener l) {
		mQuixeyListener = l;
	}

	/**
	 * The reset() method cancels the task and reset all status.
	 */
	public void reset() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mStatus = Status.STATUS_IDLE;
	}

	/**
	 * The cancel() method will cancel the task, but not reset status.
	 */
	public void cancel() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * The start() method will start to read from quixey server.
	 * 
	 */
	public void start(final String keyword, final String customerID,
			final String fixSpelling, final AppType appType, boolean isGameSearch) {
		// While a task is still set, new start calls are ignored. Call cancel or reset first to
		// begin another query.
		if (mTask != null)
			return;
		mStatus = Status.STATUS_RUNNING;
		// This is read inside the background task and in its callbacks, so changing it mid-run
		// changes the price filter that is reported.
		mAppType = appType;
		mTask = new Task();
		mTask.execute(keyword, customerID, fixSpelling, isGameSearch ? "true"
				: "false");
	}

	/**
	 * The getWDSStatus() method will return the task status.
	 */
	public Status getWDSStatus() {
		return mStatus;
	}

	// Get current Android release
	private String getAndroidVersion() {
		String sDKRelease = Build.VERSION.RELEASE;
		return sDKRelease;
	}

	private class Task extends
			AsyncTask<String, Void, LinkedList<QuixeyResultData>> {
		/**
		 * Queries the quixey search server and parses the response into a
		 * LinkedList; on failure the list stays empty.
		 */
		@Override
		protected LinkedList<QuixeyResultData> doInBackground(
				final String... keywords) {

			LinkedList<QuixeyResultData> quixeyResultList = new LinkedList<QuixeyResultData>();
			String keyword = keywords[0];
			String customerID = keywords[1];
			String fixSpelling = keywords[2];
			boolean isGameSearch = keywords[3]
					.equalsIgnoreCase("true") ? true : false;
			String response = null;
			StringBuilder paramStrBuilder = new StringBuilder();

			try {
				String sDKRelease = getAndroidVersion();

				RestClient client = new RestClient(
						"https://sprintzone.partners.quixey.com/1.0/search");
				client.AddParam("q", keyword);
				client.AddParam("custom_id", "YOUR_CUSTOM_ID");
				client.AddParam("partner_id", "YOUR_PARTNER_ID");
				client.AddParam("partner_secret", PartnerKeysData.instance()
						.getPartnerKey("quixey"));
				client.AddParam("limit", "50");
				client.AddParam("restrict_editions", "1");
				client.AddParam("platform_ids", "[2005]");
				// Builds the facets JSON so results need at most the device's Android release, and
				// adds is_game for game searches. For release 4.4 this gives
				// {"android/min_android_version":{"$lte":"4.4"}}.
				paramStrBuilder.append("{\"android/min_android_version\":{\"$lte\":\"");
				paramStrBuilder.append(sDKRelease);
				paramStrBuilder.append("\"}");
				if (isGameSearch) {
					paramStrBuilder.append(" , \"android/is_game\":true");
				}
				paramStrBuilder.append("}");
				client.AddParam("facets", paramStrBuilder.toString());
				if (isGameSearch) {
					client.AddParam("channel", QUIXEY_GAMES_CHANNEL);
				} else {
					client.AddParam("channel", QUIXEY_DISCOVER_CHANNEL);
				}
				// Don't download any screenshots
				client.AddParam("include_screenshots", "0");
				// Don't download any snippets
				client.AddParam("include_snippets", "0");
				// Don't include platforms
				client.AddParam("include_platforms", "0");
				// Don't download description
				client.AddParam("description", "0");
				client.AddParam("user_id", customerID);
				// Paid means min_cents 1 and free means max_cents 0. APP_ALL sends no price bound.
				if (mAppType == AppType.APP_PAID) {
					client.AddParam("min_cents", "1");
				} else if (mAppType == AppType.APP_FREE) {
					client.AddParam("max_cents", "0");
				}
				// if session id(quixey hist) is saved, send it
				String sessionId = DiscUtil.getQuixeySessionId(context);

				if (sessionId != null) {
					client.AddParam("session_id", sessionId);
				}
				// The parameter is sent only to turn correction off. For "1" the server uses its
				// default. A null fixSpelling throws, which the catch below reports as an error.
				if (fixSpelling.equals("0")) {
					client.AddParam("fix_spelling", "0");
				}

				log.debug("RestClient = " + client.toString());
				client.Execute(RestClient.RequestMethod.GET);
				response = client.getResponse();

				// move quixey data into list
				quixeyResultList = DiscParser.quixeyResult(response, context);
			} catch (JSONException e) {
				// After an error the empty list is still returned, and onPostExecute then sets the
				// status to DONE. reportError is called from the background thread, not the UI
				// thread.
				mStatus = QuixeyTask.Status.STATUS_CANCELED;
				log.error("QuixeyTask - Connection failed (JSONException) Quixey server = RESPONSE "
						+ response);
				if (mQuixeyListener != null) {
					mQuixeyListener
							.reportError("Connection failed (JSONException) Quixey server:"
									+ e.getMessage());
				}
			} catch (Exception e) {
				mStatus = QuixeyTask.Status.STATUS_CANCELED;
				log.error("QuixeyTask - Connection failed (Exception) ", e);
				if (mQuixeyListener != null) {
					mQuixeyListener.reportError(e.getMessage());
				}
			}
			return quixeyResultList;
		}

		/**
		 * Inform the listener the data(LinkedList) returned/being parsed from
		 * the server.
		 */
		@Override
		protected void onPostExecute(final LinkedList<QuixeyResultData> result) {

			if (mQuixeyListener != null) {
				// Status becomes DONE only when a listener is registered. Without one it stays
				// RUNNING or CANCELED.
				mStatus = QuixeyTask.Status.STATUS_DONE;
				mQuixeyListener.reportQuixeyList(mAppType, result);
			}
		}

		/**
		 * Inform the listener of pre-searching event
		 */
		@Override
		protected void onPreExecute() {
			if (mQuixeyListener != null) {
				mStatus = QuixeyTask.Status.STATUS_RUNNING;
				mQuixeyListener.preSearch(mAppType);
			}
		}
	}
}
