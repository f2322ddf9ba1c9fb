/*
 * Resolves a URL's redirect chain on a worker thread and opens the result through a view intent.
 * sendRequest checks connectivity with NetworkUtil, shows a progress dialog and starts a thread
 * that runs handleRequest and then dismisses the dialog. handleRequest makes one request per hop
 * with automatic redirects off. A 301, 302 or 303 to a non-market URL starts the next hop, and a
 * market URL opens directly. A missing Location, a 200 or any other code opens the original URL in
 * a browser. Any exception posts an empty message to handler, which shows a connection error
 * dialog and dismisses the progress dialog.
 */
package com.evdaro.zone.lib.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.util.Messaging;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpRedirectRequestHandler {

	private final Context mContext;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Both timeouts are 30 * 1000 = 30000 ms and apply to each hop separately.
	 */
	private final int HTTP_CONNEECTION_TIMEOUT = 30 * 1000; // milliseconds
	private final int HTTP_READ_TIMEOUT = 30 * 1000; // milliseconds

	private final String mUserAgent;

	private static Logger mLog = Logger
			.getLogger(HttpRedirectRequestHandler.class);
	private Thread mReponser;

	public HttpRedirectRequestHandler(Context context) {
		mContext = context;
		// Read once here so that every hop sends the User-Agent of a WebView.
		mUserAgent = new WebView(mContext).getSettings().getUserAgentString();
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this object;
	 * message content is ignored, and any message means a connection error.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handle the error
			showErrorDialog(mContext.getResources().getString(
					R.string.zone_connection_error));
			dismissProgressDialog();
		}
	};

	public void sendRequest(final String origURL) {

		mLog.debug("RedirectThe url for analytics::" + origURL);
		// First check if we have connectivity
		if (!NetworkUtil.isNetworkConnected()) {// No connectivity
			// Show an error dialog
			showErrorDialog(mContext.getResources().getString(
					R.string.zone_no_connectivity));
		} else {
			// The worker dismisses this dialog after handleRequest returns, whether the request
			// succeeded or posted an error.
			showProgressDialog();
			Runnable task = new Runnable() {
				public void run() {
					handleRequest(origURL);
					dismissProgressDialog();
				}
			};
			mReponser = new Thread(task);
			mReponser.start();
		}
	}

	private void handleRequest(String origURL) {

		boolean isRedirect;
		String url = origURL;
		do {
			// Reset on each pass so that an exception or any non-redirect outcome ends the loop.
			isRedirect = false;
			HttpURLConnection httpConnection = null;
			try {
				URL connURL = new URL(url);
				mLog.debug("Redirect::Connection Url found ::" + url);
				// This static switch affects every HttpURLConnection; with it off, the loop sees
				// each 3xx and reads Location itself.
				HttpURLConnection.setFollowRedirects(false);
				httpConnection = (HttpURLConnection) connURL.openConnection();
				httpConnection.setConnectTimeout(HTTP_CONNEECTION_TIMEOUT);
				httpConnection.setReadTimeout(HTTP_READ_TIMEOUT);
				if (mUserAgent != null && mUserAgent.length() > 0) {
					httpConnection.setRequestProperty("User-Agent", mUserAgent);
					mLog.debug("THE user agent adde to header::" + mUserAgent);
				}
				httpConnection.connect();
				int responseCode = httpConnection.getResponseCode();
				switch (responseCode) {
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
					url = httpConnection.getHeaderField("Location");
					if (url == null) {
						// No target to follow; launch in browser.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(origURL));
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(browserIntent);
						// Leaves the switch with isRedirect still false, so the loop ends.
						break;
					}
					Uri uri = Uri.parse(url);
					if (uri.getScheme() == null) {
						// Relative Location, resolved against the requested URL.
						url = new URL(connURL, url).toString();
						uri = Uri.parse(url);
					}
					// Parsing for only market:// urls
					String scheme = uri.getScheme();
					// Only a market scheme goes straight to an intent; any other scheme, such as
					// http, loops again with the new URL.
					if (scheme.startsWith("market")) {
						mLog.debug("Redirect::MarketPlace Url found ::" + uri);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						mContext.startActivity(intent);
					} else {
						isRedirect = true;
						break;
					}
					break;
				case HttpURLConnection.HTTP_OK:
				// A 200 or any other non-redirect code, such as 404, opens origURL, not the last
				// hop's URL.
				default:
					// Launch in browser.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(origURL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;
				}
			} catch (SocketTimeoutException e) {
				mLog.error("Exception while connecting to the url::"
						+ e.toString());
				// Timeouts and all other exceptions post the same message; only the log level
				// differs.
				handler.sendEmptyMessage(0);
			} catch (Exception ex) {
				mLog.debug(ex.getMessage());
				handler.sendEmptyMessage(0);
			} finally {
				// Each hop's connection is released in finally before the next pass opens a new
				// one.
				if (httpConnection != null)
					httpConnection.disconnect();
			}
		} while (isRedirect);

	}

	private void showErrorDialog(String errorMsg) {
		// The dialog has the oops title and one OK button that cancels it; the neutral and
		// negative callbacks do nothing.
		Messaging.showDialog(mContext, mContext.getResources().getString(
				R.string.oops), errorMsg,
				false, mContext.getResources().getString(R.string.button_ok),
				null, null, new Messaging.MessagingInterface() {
					@Override
					public void onPositiveClick(DialogInterface dialog) {
						dialog.cancel();
					}

					@Override
					public void onNeutralClick(DialogInterface dialog) {

					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {

					}
				});
	}

	private void showProgressDialog() {
		// A new dialog is created only if none exists or the last one is no longer showing, so
		// repeated calls don't stack dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(mContext, null, mContext
					.getResources().getString(R.string.app_launch_dialog),
					true, false);
			TextView messageTextView = (TextView) mProgressDialog
					.findViewById(android.R.id.message);
			// The message view is found by the platform id and tinted black only if the dialog's
			// layout has it.
			if (messageTextView != null) {
				messageTextView.setTextColor(mContext.getResources()
						.getColor(android.R.color.black));
			}
		}
	}

	private void dismissProgressDialog() {
		// The reference is kept after dismissal; the next showProgressDialog sees isShowing()
		// false and creates a new dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
