/*
 * Parses one widget JSON document, fetched through WidgetProviderUtil.loadJson, into a combined
 * TV-and-music record plus a side-button record. loadFromUrl builds a new object. Its constructor
 * first empties the class-wide lists and maps, then copies the matching branch's values into
 * static fields, then wraps all of those static fields into one EntertainMeInfo and one
 * EntertainMeSideInfo. Every instance shares those static collections and fields, so getters on
 * any instance reflect the most recent load. Only a successful construction replaces the cached
 * object returned by instance().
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

public class EntertainMeWidgetData {
	
	private static Logger log = Logger.getLogger(EntertainMeWidgetData.class);
	/**
	 * Keyed by music uri; it is cleared at the start of each parse, so it holds at most one
	 * record.
	 */
	private static HashMap<String, EntertainMeInfo> entMeInfo = new HashMap<String, EntertainMeInfo>();
	private static ArrayList<EntertainMeInfo> entMeOrder = new ArrayList<EntertainMeInfo>();
	private static HashMap<String, EntertainMeSideInfo> entMeSideInfo = new HashMap<String, EntertainMeSideInfo>();
	private static ArrayList<EntertainMeSideInfo> entMeSideOrder = new ArrayList<EntertainMeSideInfo>();
	private static EntertainMeWidgetData entMeinstance = null;
	
	private static final String TV_WIDGET_TYPE = "tvwidget";
	private static final String FIELD_TV_EPISODE = "episode";
	private static final String FIELD_SIDE_BUTTON_1 = "sidebutton1";
	private static final String FIELD_SIDE_BUTTON_2 = "sidebutton2";
	
	
	private static final String MUSIC_WIDGET_TYPE = "musicwidget";
	private static final String FIELD_FREE_MUSIC = "window";
	
	private static final String WIDGET_TYPE = "type";
	
	
	/**
	 * Parse results live in static fields that are never reset, so values from an earlier load of
	 * the other widget type carry into the next record; e.g. after a tvwidget load and then a
	 * musicwidget load, the new EntertainMeInfo holds the music values just read and the TV values
	 * from the earlier load.
	 */
	private static String tvS;
	private static String tvU;
	private static String muS;
	private static String muU;
	private static String tvs1uri;
	private static String tvs2uri;
	private static String mus1uri;
	private static String mus2uri;
	
	private static long tKey;
	private static long mKey;
	private static long tvs1key;
	private static long tvs2key;
	private static long mus1key;
	private static long mus2key;
	
	/**
	 * Returns the class-wide list itself, not a copy, so callers see later loads and can change
	 * its contents.
	 */
	public ArrayList<EntertainMeInfo> getEZWidgetInfo() {
		return entMeOrder;
	}
	
	public ArrayList<EntertainMeSideInfo> getEZSideWidgetInfo() {
		return entMeSideOrder;
	}
	
	protected EntertainMeWidgetData(Context context, JSONObject data) throws JSONException {
		super();
		
		if(data != null) {
			JSONObject json = data;
			// Clearing happens before parsing, so if parsing then throws, the shared collections
			// stay empty while instance() still returns the previous object.
			clearInstance();
			
			// get throws JSONException when the type field is absent; the value must equal one of
			// the two type strings exactly, otherwise neither branch runs and the record is built
			// only from earlier static values.
			if (json.get(WIDGET_TYPE).equals(TV_WIDGET_TYPE)) {
				
				/* fetch the values for TV episodes */
				if (json.has(FIELD_TV_EPISODE)) {
					JSONArray episodeSetings = json
							.getJSONArray(FIELD_TV_EPISODE);
					final int count = episodeSetings.length();
					// Each array element overwrites the same statics, so only the last element's
					// values survive; an empty array leaves the previous values in place.
					for (int i = 0; i < count; i++) {
						final JSONObject item = episodeSetings
								.getJSONObject(i);
						tvU = item.getString("uri");
						tvS = item.getString("src");
						tKey = item.getLong("key");
					}
					Log.d("EntertainMeWidgetData TV", tvU + " " + tvS + " " + tKey);
				}
				if (json.has(FIELD_SIDE_BUTTON_1)) {
					JSONArray episodeSetings = json
							.getJSONArray(FIELD_SIDE_BUTTON_1);
					final int count = episodeSetings.length();
					for (int i = 0; i < count; i++) {
						final JSONObject item = episodeSetings
								.getJSONObject(i);
						tvs1uri = item.getString("uri");
						tvs1key = item.getLong("key");
					}
					Log.d("EntertainMeWidgetData TV Side1", tvs1uri + " and " + tvs1key);
				}
				if (json.has(FIELD_SIDE_BUTTON_2)) {
					JSONArray episodeSetings = json
							.getJSONArray(FIELD_SIDE_BUTTON_2);
					final int count = episodeSetings.length();
					for (int i = 0; i < count; i++) {
						final JSONObject item = episodeSetings
								.getJSONObject(i);
						tvs2uri = item.getString("uri");
						tvs2key = item.getLong("key");
						
					}
					Log.d("EntertainMeWidgetData TV Side2", tvs2uri + " and " + tvs2key);
				}
			}	
			if (json.get(WIDGET_TYPE).equals(MUSIC_WIDGET_TYPE)) {
				
				/* Fetch the values for Free Music */
				if (json.has(FIELD_FREE_MUSIC)) {
					JSONArray freeSongSettings = json
							.getJSONArray(FIELD_FREE_MUSIC);
					final int count = freeSongSettings.length();
					for (int i = 0; i < count; i++) {
						final JSONObject song = freeSongSettings
								.getJSONObject(i);
						muU = song.getString("uri");
						muS = song.getString("src");
						mKey = song.getLong("key");

					}
					Log.d("EntertainMeWidgetData Music", muU + " " + muS + " " + mKey);
				}
				if (json.has(FIELD_SIDE_BUTTON_1)) {
					JSONArray episodeSetings = json
							.getJSONArray(FIELD_SIDE_BUTTON_1);
					final int count = episodeSetings.length();
					for (int i = 0; i < count; i++) {
						final JSONObject item = episodeSetings
								.getJSONObject(i);
						mus1uri = item.getString("uri");
						mus1key = item.getLong("key");
					}
					Log.d("EntertainMeWidgetData Music Side1", mus1uri + " and " + mus1key);
				}
				if (json.has(FIELD_SIDE_BUTTON_2)) {
					JSONArray episodeSetings = json
							.getJSONArray(FIELD_SIDE_BUTTON_2);
					final int count = episodeSetings.length();
					for (int i = 0; i < count; i++) {
						final JSONObject item = episodeSetings
								.getJSONObject(i);
						mus2uri = item.getString("uri");
						mus2key = item.getLong("key");

					}
				}
				Log.d("EntertainMeWidgetData Music Side2", mus2uri + " and " + mus2key);
			}
			// Both records are built whatever the type, from every static field of this load and
			// of earlier ones.
			EntertainMeInfo em = new EntertainMeInfo(tvU, tvS, tKey, muU, muS, mKey);
		    
			EntertainMeSideInfo ems = new EntertainMeSideInfo(tvs1uri, tvs1key, tvs2uri , tvs2key, mus1uri, mus1key, mus2uri, mus2key);
			entMeOrder.add(em);
			entMeInfo.put(em.getEntMusicUri(), em);
			
			entMeSideOrder.add(ems);
			entMeSideInfo.put(ems.getTVSb1Uri(), ems);
		}
		
		
		
	}
	public static EntertainMeWidgetData instance() {
		return entMeinstance;
	}
	
	public static EntertainMeWidgetData loadFromUrl(Context context, String url) {
		
		JSONObject jsonData = WidgetProviderUtil.loadJson(context, url);
		if (jsonData != null) {
			try {
				EntertainMeWidgetData result = new EntertainMeWidgetData(context,
						jsonData);

				// Assigned only after the constructor returns, so a failed parse keeps the earlier
				// instance, or null if none has succeeded.
				entMeinstance = result;

			} catch (Throwable t) {

				log.error("Creating EntertainMeWidgetData", t);
				Log.d("EntertainMeWidgetData ", "loadFromUrl Throwable", t);
			}
		}

		return entMeinstance;
		
	}
	
	/** Empty out the cached widget data. */
	protected static void clearInstance() {
		entMeOrder.clear();
		entMeInfo.clear();
		entMeSideInfo.clear();
		entMeSideOrder.clear();
	}
	
	

}
