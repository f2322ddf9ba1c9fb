/*
 * Parses a widget JSON document, fetched with WidgetProviderUtil.loadJson, into one featured song
 * and up to four ordered side buttons. loadFromUrl constructs a new object. The constructor
 * empties the class-wide lists and maps, reads the window array into a MusicWidgetInfo, then calls
 * processSideButtons for sidebutton1 to sidebutton4 in that order. All instances share the static
 * collections and scratch fields, so getters on any instance return the latest load's data.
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

public class MusicWidgetData {

	private static Logger log = Logger.getLogger(MusicWidgetData.class);
	private static HashMap<String, MusicWidgetInfo> mMusicInfo = new HashMap<String, MusicWidgetInfo>();
	private static ArrayList<MusicWidgetInfo> mMusicOrder = new ArrayList<MusicWidgetInfo>();
	/**
	 * Keyed by side-button uri; two buttons sharing a uri leave two list entries but only one map
	 * entry, the later one.
	 */
	private static HashMap<String, SidebarInfo> mSideInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> mSideOrder = new ArrayList<SidebarInfo>();
	private static MusicWidgetData mInstance = null;

	public static final String JSON_LOADER_TYPE = "song_of_the_day";
	private static final String FIELD_FREE_SONG = "window";
	private static final String FIELD_SIDE_BUTTON_1 = "sidebutton1";
	private static final String FIELD_SIDE_BUTTON_2 = "sidebutton2";
	private static final String FIELD_SIDE_BUTTON_3 = "sidebutton3";
	private static final String FIELD_SIDE_BUTTON_4 = "sidebutton4";

	private static String mTitle;
	private static String mArtist;
	private static String mUri;
	private static String mSrc;
	private static long mKey;
	
	private static String _sbSrc;
	private static String _sbUri;
	private static long _sbKey;

	/**
	 * Returns the shared static list itself, so its contents change on the next load.
	 */
	public ArrayList<MusicWidgetInfo> getMusicInfo() {
		return mMusicOrder;
	}

	public ArrayList<SidebarInfo> getSidebarInfo() {
		return mSideOrder;
	}

	protected MusicWidgetData(Context context, JSONObject data)
			throws JSONException {
		super();

		if (data != null) {
			JSONObject json = data;
			clearInstance();

			// Without a window field no song record is added and the song list stays empty; a
			// missing title, artist, uri, src or key makes getString or getLong throw, which
			// aborts the whole parse before the side buttons.
			if (json.has(FIELD_FREE_SONG)) {
				JSONArray freeSongSettings = json.getJSONArray(FIELD_FREE_SONG);
				final int count = freeSongSettings.length();
				// Only the last array element's values survive; an empty array still adds a record
				// built from the previous load's static values.
				for (int i = 0; i < count; i++) {
					final JSONObject free = freeSongSettings.getJSONObject(i);
					mTitle = free.getString("title");
					mArtist = free.getString("artist");
					mUri = free.getString("uri");
					mSrc = free.getString("src");
					mKey = free.getLong("key");

				}
				Log.d("MusicWidgetData", mTitle + " " + mArtist + " " + mUri + " " + mSrc + " " + mKey);
				MusicWidgetInfo mw = new MusicWidgetInfo(mTitle, mArtist, mUri,
						mSrc, mKey);
				mMusicOrder.add(mw);
				mMusicInfo.put(mw.getTitle(), mw);
			}

			// Positions must be inserted in ascending order; if an earlier button is missing, a
			// position beyond the current size is appended at the end of the list instead.
			processSideButtons(json, FIELD_SIDE_BUTTON_1, 0);
			processSideButtons(json, FIELD_SIDE_BUTTON_2, 1);
			processSideButtons(json, FIELD_SIDE_BUTTON_3, 2);
			processSideButtons(json, FIELD_SIDE_BUTTON_4, 3);
		}

	}
	
	protected void processSideButtons(JSONObject json, String name, int position){
		if (json.has(name)) {
			// JSONException is caught here, so one malformed button is logged and skipped while
			// the later buttons are still processed.
			try {
				JSONArray sbSettings = json.getJSONArray(name);
				final int count = sbSettings.length();
				for (int i = 0; i < count; i++) {
					final JSONObject item = sbSettings.getJSONObject(i);
					_sbUri =item.getString("uri");
					_sbSrc = item.getString("src");
					_sbKey = item.getLong("key");
				}
				Log.d("MusicWidgetData Side Buttons ", _sbKey + " = " + _sbUri + " " + _sbSrc + " " + _sbKey);
				SidebarInfo ms = new SidebarInfo(_sbUri,_sbSrc,_sbKey);
				// Example: sidebutton1 and sidebutton3 present, sidebutton2 absent: button 1 goes
				// to index 0, then position 2 is clamped to size 1, giving index 1.
				mSideOrder.add(Math.min(position, mSideOrder.size()),ms);
				mSideInfo.put(ms.getSidebarUri(), ms);
				
				
			} catch (JSONException e) {
			
				Log.d("MusicWidgetData processSideButtons", "JSONException", e);
			}
		}
		
	}

	public static MusicWidgetData instance() {
		return mInstance;
	}

	public static MusicWidgetData loadFromUrl(Context context, String url) {

		JSONObject jsonData = WidgetProviderUtil.loadJson(context, url);
		if (jsonData != null) {
			try {
				MusicWidgetData result = new MusicWidgetData(context, jsonData);

				mInstance = result;

			} catch (Throwable t) {

				log.error("Creating MusicWidgetData", t);
				Log.d("MusicWidgetData loadFromUrl", "Throwable t", t);
			}
		}

		return mInstance;
	}

	/** Empty out the cached widget data. */
	protected static void clearInstance() {
		mMusicOrder.clear();
		mMusicInfo.clear();
		mSideInfo.clear();
		mSideOrder.clear();
	}

}
