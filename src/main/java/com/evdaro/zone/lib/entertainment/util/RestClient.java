package com.evdaro.zone.lib.entertainment.util;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends a request with URL-encoded parameters and keeps the response body.
 */
public class RestClient {

	private static final Logger log = Logger.getLogger(RestClient.class);

	public enum RequestMethod {
		GET
	}

	private final String mUrl;
	private final List<String[]> mParams = new ArrayList<String[]>();
	private String mResponse;

	public RestClient(String url) {
		mUrl = url;
	}

	public void AddParam(String name, String value) {
		// A null value is sent as an empty one, e.g. "name=".
		mParams.add(new String[] { name, value == null ? "" : value });
	}

	/**
	 * Sends the request; an HTTP error status or a failed connection throws.
	 */
	public void Execute(RequestMethod method) throws Exception {
		StringBuilder url = new StringBuilder(mUrl);
		char separator = mUrl.indexOf('?') < 0 ? '?' : '&';
		for (String[] param : mParams) {
			url.append(separator).append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1], "UTF-8"));
			separator = '&';
		}
		HttpURLConnection connection = HTTPRequestHelper.prepareGetRequest(url.toString());
		try {
			// The request is always a GET; method is only logged, and only the base URL, without
			// the parameters.
			log.debug(method + " " + mUrl + " -> " + connection.getResponseCode());
			mResponse = new String(HTTPRequestHelper.readResult(connection), "UTF-8");
		} finally {
			// The connection is released even when reading the body throws; mResponse then keeps
			// its earlier value.
			connection.disconnect();
		}
	}

	public String getResponse() {
		return mResponse;
	}

	@Override
	public String toString() {
		StringBuilder names = new StringBuilder();
		for (String[] param : mParams) {
			// Only parameter names are listed, never their values.
			names.append(names.length() == 0 ? "" : ",").append(param[0]);
		}
		return "RestClient [url=" + mUrl + ", params=" + names + "]";
	}
}
