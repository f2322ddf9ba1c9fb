package com.evdaro.zone.lib.entertainment.service;

import android.content.Context;
import android.os.AsyncTask;

import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QuixeyEventTask class is a background task that reports a click event
 * to the quixey server.
 * 
 * After the request finished, it logs the session id returned.
 */
public class QuixeyEventTask {

	/**
	 * Sends one click event per instance to the event endpoint, and only logs the session id it
	 * gets back.
	 */
	private static Logger log = Logger.getLogger(QuixeyEventTask.class);

	private Task mTask = null;

	private final Context context;

	public QuixeyEventTask(Context context) {
		this.context = context;
	}

	/**
	 * The start() method will start to send quixey event after QuixeyResultData
	 * got clicked
	 * 
	 */
	public void start(final QuixeyResultData qData) {
		// An instance sends only one event. Later calls do nothing because mTask is never cleared,
		// so create a new instance for each click.
		if (mTask != null)
			return;
		mTask = new Task();
		mTask.execute(qData);
	}

	/**
	 * Nested class Task: The objects of this class will send quixey event after
	 * QuixeyResultData got clicked
	 */
	private class Task extends AsyncTask<QuixeyResultData, Void, String> {
		/**
		 * Sends the click event and returns the server response, or null on
		 * failure.
		 */
		@Override
		protected String doInBackground(QuixeyResultData... qDatas) {
			QuixeyResultData qData = qDatas[0];
			String response = null;
			try {
				RestClient client = new RestClient(
						"https://sprintzone.partners.quixey.com/1.0/event");
				client.AddParam("event_type", "click");
				client.AddParam("partner_id", "YOUR_PARTNER_ID");
				client.AddParam("partner_secret", PartnerKeysData.instance()
						.getPartnerKey("quixey"));
				// the search result we got from quixey server
				client.AddParam("search_id", qData.search_id);
				// edition id of the search result returned from quixey server
				client.AddParam("edition_id", qData.editions_id);
				// if session id(quixey hist) is saved, send it out for
				// correct report activity
				String sessionId = DiscUtil.getQuixeySessionId(context);

				// The stored session id is sent only when one exists, so the click is tied to the
				// same session as the search.
				if (sessionId != null) {
					client.AddParam("session_id", sessionId);
				}
				client.Execute(RestClient.RequestMethod.GET);
				response = client.getResponse();

				String editions_name = qData.editions_name;
				log.debug("Click app" + editions_name);

			} catch (Exception e) {
				// Every failure is logged here and gives a null response, which onPostExecute
				// ignores.
				log.error("QuixeyEventTask - Connection failed (Exception) ", e);
			}
			return response;
		}

		/**
		 * Logs the session id returned by the server.
		 */
		@Override
		protected void onPostExecute(String response) {
			if (response == null) {
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(response);
				// getString throws if "session_id" is missing. That case is logged, and nothing is
				// stored.
				String session = jsonObj.getString("session_id");
				log.debug("Success sessionID:" + session);
			} catch (JSONException e) {
				log.error("QuixeyEventTask - Connection failed (Exception) ", e);
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

}
