/*
 * Parses a TV widget JSON document, fetched with WidgetProviderUtil.loadJson, into one
 * featured-episode record and up to three ordered side buttons. The constructor empties the shared
 * static lists and maps, reads the episode array into a TVWidgetInfo keyed by its episode title,
 * then runs processSideButtons for sidebutton1 to sidebutton3. loadFromUrl caches the new object
 * only when construction succeeds, and the getters of every instance return the same static
 * collections.
 */
package com.evdaro.zone.lib.data;

import android.content.Context;
import android.util.Log;

import com.evdaro.zone.lib.entertainment.widget.WidgetProviderUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVWidgetData {

	private static Logger log = Logger.getLogger(TVWidgetData.class);
	private static HashMap<String, TVWidgetInfo> tTVInfo = new HashMap<String, TVWidgetInfo>();
	private static ArrayList<TVWidgetInfo> tTVOrder = new ArrayList<TVWidgetInfo>();
	/**
	 * Keyed by button uri, so repeated uris give more list entries than map entries.
	 */
	private static HashMap<String, SidebarInfo> tSidebarInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> tSidebarOrder = new ArrayList<SidebarInfo>();
	private static TVWidgetData mTVinstance = null;

	private static final String FIELD_FEATURED_EPISODE = "episode";
	private static final String FIELD_SIDE_BUTTON1 = "sidebutton1";
	private static final String FIELD_SIDE_BUTTON2 = "sidebutton2";
	private static final String FIELD_SIDE_BUTTON3 = "sidebutton3";
	
	private static String _tvTitle;
	private static String _tvUri;
	private static String _tvSrc;
	private static long _tvKey;
	private static String _sbSrc;
	private static String _sbUri;
	private static long _sbKey;

	public ArrayList<TVWidgetInfo> getTVWidgetInfo() {
		return tTVOrder;
	}

	/**
	 * Returns the shared list itself; its order follows the button numbers, with absent buttons
	 * closing the gap.
	 */
	public ArrayList<SidebarInfo> getTVSidebarInfo() {
		return tSidebarOrder;
	}

	protected TVWidgetData(Context context, JSONObject data)
			throws JSONException {
		super();

		if (data != null) {
			JSONObject json = data;
			// Cleared before parsing, so an exception from the episode block leaves empty
			// collections while the cached instance still points at the previous object.
			clearInstance();

			if (json.has(FIELD_FEATURED_EPISODE)) {
				JSONArray episodeSetings = json
						.getJSONArray(FIELD_FEATURED_EPISODE);
				final int count = episodeSetings.length();
				// Only the last element survives; an empty array adds a record holding the
				// previous load's static values, or nulls and 0 on first use.
				for (int i = 0; i < count; i++) {
					final JSONObject item = episodeSetings.getJSONObject(i);
					_tvTitle = item.getString("episodetitle");
					_tvUri = item.getString("uri");
					_tvSrc = item.getString("src");
					_tvKey = item.getLong("key");

				}
				Log.d("TVWidgetData", _tvTitle + " " + _tvUri + " " + _tvSrc + " " + _tvKey);
				TVWidgetInfo mi = new TVWidgetInfo(_tvTitle, _tvUri, _tvSrc,
						_tvKey);
				tTVOrder.add(mi);
				tTVInfo.put(mi.getEpisode(), mi);
			}
			// Buttons are inserted in order; if an earlier button is missing, a position beyond the
			// current size is appended at the end of the list instead.
			processSideButtons(json, FIELD_SIDE_BUTTON1, 0);
			processSideButtons(json, FIELD_SIDE_BUTTON2, 1);
			processSideButtons(json, FIELD_SIDE_BUTTON3, 2);

		}
	}

	protected void processSideButtons(JSONObject json, String name, int position) {
		if (json.has(name)) {
			// A malformed button is logged and skipped; earlier inserts stay and later buttons
			// still run.
			try {
				JSONArray sbSettings = json.getJSONArray(name);
				final int count = sbSettings.length();
				for (int i = 0; i < count; i++) {
					final JSONObject item = sbSettings.getJSONObject(i);
					_sbUri = item.getString("uri");
					_sbSrc = item.getString("src");
					_sbKey = item.getLong("key");
				}
				Log.d("TVWidgetData SideButtons", _sbUri + " " + _sbSrc + " " + _sbKey);
				SidebarInfo ms = new SidebarInfo(_sbUri, _sbSrc, _sbKey);
				// Example: with only sidebutton2 and sidebutton3 present, position 1 clamps to
				// index 0, then position 2 clamps to index 1.
				tSidebarOrder.add(Math.min(position, tSidebarOrder.size()), ms);
				tSidebarInfo.put(ms.getSidebarUri(), ms);
				
			} catch (JSONException e) {
                Log.d("TVWidgetData processSideButtons", "JSONException e", e);
			}
		}
	}

	public static TVWidgetData instance() {
		return mTVinstance;
	}

	public static TVWidgetData loadFromUrl(Context context, String url) {

		JSONObject jsonData = WidgetProviderUtil.loadJson(context, url);
		if (jsonData != null) {
			try {
				TVWidgetData result = new TVWidgetData(context, jsonData);

				mTVinstance = result;

			} catch (Throwable t) {

				log.error("Creating TVWidgetData", t);
				Log.d("TVWidgetData loadFromUrl", "Throwable t", t);
			}
		}

		return mTVinstance;
	}

	/** Empty out the cached widget data. */
	protected static void clearInstance() {
		tTVOrder.clear();
		tTVInfo.clear();
		tSidebarInfo.clear();
		tSidebarOrder.clear();
	}

}
