/*
 * Holds name-to-value partner keys read from a keys JSON array; values are stored Base64-encoded
 * and decoded on lookup. A process-wide instance is created at class load. initialize replaces it
 * using the partner_keys raw resource. loadFromUrl replaces it when a downloaded copy carries a
 * newer version, and passes that JSON to saveJsonData under the same file name. Loader connects
 * the download path to JsonLoader, and getPartnerKey reads from whichever instance is current.
 */
package com.evdaro.zone.lib.data;

import android.content.Context;
import android.util.Base64;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.sprint.dev.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerKeysData extends ReadOnlyJsonData {
	protected static Logger sLog = Logger.getLogger(PartnerKeysData.class);
	private static final String PARTNER_KEYS_FILE = "partner_keys.json";
	private static final String KEYS_JSON = "keys";

	/**
	 * Runs during class initialization, so sLog must stay declared above this line; if
	 * construction throws, the instance starts as null.
	 */
	private static PartnerKeysData sInstance = staticConstructor();

	public PartnerKeysData(Context context, JSONObject data)
			throws JSONException {
		super(context, data);
		if (data != null) {
			// Each element of keys is an object whose every property becomes one map entry; a
			// later duplicate name overwrites the earlier one.
			JSONArray keysArray = data.getJSONArray(KEYS_JSON);
			for (int keys = 0; keys < keysArray.length(); ++keys) {
				JSONObject keyObject = keysArray.getJSONObject(keys);
				Iterator<String> iterator = keyObject.keys();
				while (iterator != null && iterator.hasNext()) {
					String key = iterator.next();
					String value = keyObject.getString(key);
					mPartnerKeys.put(key, value);
				}
			}
		}
	}

	private static PartnerKeysData staticConstructor() {
		PartnerKeysData result = null;
		try {
			result = new PartnerKeysData(null, null);
		} catch (Throwable t) {
			sLog.info("Construction default PartnerKeysData", t);
		}
		return result;
	}

	public static PartnerKeysData instance() {
		return sInstance;
	}

	public static String getPath() {
		return PARTNER_KEYS_FILE;
	}

	public static class Loader extends JsonLoader {
		public Loader() {
		}

		@Override
		public boolean loadJson(Context context, String url, long version) {
			PartnerKeysData.loadFromUrl(context, url, version);
			// Returns false on every call, whatever loadFromUrl did.
			return false;
		}
	}

	private final Map<String, String> mPartnerKeys = new HashMap<String, String>();

	public synchronized static PartnerKeysData instanceSync() {
		return sInstance;
	}

	public synchronized static void setInstance(PartnerKeysData instance) {
		sInstance = instance;
	}

	public static PartnerKeysData initialize(Context context, boolean clear) {
		JSONObject data = initialize(context, PARTNER_KEYS_FILE,
				R.raw.partner_keys, clear);
		// An empty object has no keys array, so the constructor throws; the error is logged and
		// the previous instance is returned.
		if (data == null)
			data = new JSONObject();

		try {
			final PartnerKeysData result = new PartnerKeysData(context, data);
			setInstance(result);
		} catch (Throwable t) {
			sLog.info("Creating new PartnerKeysData", t);
		}

		return sInstance;
	}

	public static PartnerKeysData loadFromUrl(Context context, String url,
			long newVersion) {
		// -1 marks that there is no current instance and forces a download. Example: current
		// version 3 and newVersion 5 trigger a download; a result reporting version 4 is saved and
		// installed, while one reporting 3 is discarded.
		long oldVersion = 0 - 1;
		if (sInstance != null) {
			oldVersion = sInstance.getVersion();
		}

		if (oldVersion < newVersion || oldVersion < 0) {
			JSONObject jsonData = loadJsonFromUrl(context, url);

			if (jsonData == null) {
				jsonData = new JSONObject();
			}

			try {
				final PartnerKeysData result = new PartnerKeysData(context,
						jsonData);
				long downloadedVersion = result.getVersion();

				if (oldVersion < downloadedVersion) {
					saveJsonData(context, PARTNER_KEYS_FILE, jsonData);
					setInstance(result);
				}
			} catch (Throwable t) {
				sLog.info("Creating PartnerKeysData", t);
			}
		}

		// Return the current instance, which could be null.
		return sInstance;
	}

	// Stored keys are Base64-encoded; return the decoded value.
	public String getPartnerKey(String partnerName) {
		String value = mPartnerKeys.get(partnerName);
		String value1 = new String(Base64.decode(value, 0));
		return value1;
	}

}
