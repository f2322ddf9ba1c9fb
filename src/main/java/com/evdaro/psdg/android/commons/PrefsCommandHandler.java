/*
 * Applies a preference command carried in a JSON object to a SharedPreferences file. A non-empty
 * "prefs_name" picks a named private file, otherwise the default file is used. The "cmd" field
 * chooses between clearing the file, removing keys, or setting one typed value. All changes go
 * through a single editor and are saved asynchronously with apply. A JSONException from a missing
 * required field or a bad array entry is logged, and the handler returns before apply, so no
 * change is saved.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsCommandHandler extends CommandHandler {

	public static final String JSON_PREFS_NAME = "prefs_name";
	public static final String JSON_KEYS = "keys";
	public static final String JSON_KEY = "key";
	public static final String JSON_VALUE = "value";
	public static final String JSON_TYPE = "type";
	
	public static final String COMMAND_CLEAR = "com.evdaro.psdg.CLEAR_PREFS";
	public static final String COMMAND_REMOVE = "com.evdaro.psdg.REMOVE_PREF";
	public static final String COMMAND_SET = "com.evdaro.psdg.SET_PREF";
	
	private static final String TYPE_STRING = "string";
	private static final String TYPE_BOOLEAN = "boolean";
	private static final String TYPE_INT = "int";
	private static final String TYPE_LONG = "long";
	private static final String TYPE_FLOAT= "float";
	
	private final Logger log = Logger.getLogger(PrefsCommandHandler.class);
	
	@Override
	public void handleCommand(Context context, JSONObject cmd, 
			Intent intent) {
		try {
			// optString returns "" when the field is missing, so an absent name selects the
			// default file.
			String prefsName = cmd.optString(JSON_PREFS_NAME);
			SharedPreferences prefs;
			if (Util.isNonEmptyString(prefsName)) {
				prefs = context.getSharedPreferences(prefsName, 
						Context.MODE_PRIVATE);
			} else {
				prefs = PreferenceManager.getDefaultSharedPreferences(
						context);
			}
			if (prefs == null) {
				log.error("Cannot find prefs '" + prefsName + "'");
			} else {
				Editor editor = prefs.edit();
				// getString throws JSONException when "cmd" is absent, which skips straight to the
				// catch block.
				String commandName = cmd.getString("cmd");
				if (COMMAND_CLEAR.equals(commandName)) {
					editor.clear();
				} else if (COMMAND_REMOVE.equals(commandName)) {
					// Removal accepts a "keys" array, a single "key", or both, and removes every
					// key named. Example: {"keys":["a","b"],"key":"c"} removes a, b and c.
					JSONArray keys = cmd.optJSONArray(
							JSON_KEYS);
					if (keys != null) {
						int len = keys.length();
						for (int x = 0; x < len; x++) {
							editor.remove(keys.getString(x));
						}
					}
					String key = cmd.optString(JSON_KEY);
					if (Util.isNonEmptyString(key)) {
						editor.remove(key);
					}
				} else if (COMMAND_SET.equals(commandName)) {
					// key and value are required; type is optional. Example:
					// {"key":"n","type":"int","value":"42"} stores the int 42, while with no type
					// "42" is stored as a string.
					String key = cmd.getString(JSON_KEY);
					String type = cmd.optString(JSON_TYPE, null);
					String value = cmd.getString(JSON_VALUE);
					if (type == null || TYPE_STRING.equals(type)) {
						editor.putString(key, value);
					} else if (TYPE_BOOLEAN.equals(type)) {
						// parseBoolean returns true only for "true", ignoring case; any other text
						// stores false.
						editor.putBoolean(key, Boolean.parseBoolean(value));
					} else if (TYPE_INT.equals(type)) {
						editor.putInt(key, Integer.parseInt(value));
					} else if (TYPE_LONG.equals(type)) {
						editor.putLong(key, Long.parseLong(value));
					} else if (TYPE_FLOAT.equals(type)) {
						editor.putFloat(key, Float.parseFloat(value));
					} else {
						// An unknown type writes nothing, but apply still runs on the unchanged
						// editor.
						log.error("Invalid type '" + type + "' in " + 
								cmd.toString());
					}
				} else {
					log.error("Error handling command '" + cmd.toString() + "': unknown cmd");
				}
				// Also runs after an unknown command, when no edits are pending, so nothing
				// changes.
				editor.apply();
			}
		} catch (JSONException ex) {
			log.error("Error handling command '" + cmd.toString(), ex);
		}
	}
}
