package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Use this class to respond to zONE commands.
 * 
 * 
 */
public abstract class CommandHandler {
	/**
	 * This should be the only method subclasses need to implement.
	 * 
	 * @param context
	 *            The context to use.
	 * @param command
	 *            The JSON command structure.
	 * @param intent
	 *            The intent associated with this command.
	 */
	public abstract void handleCommand(Context context, JSONObject command,
			Intent intent);
}
