package com.evdaro.zone.lib.core.action;

import android.content.Context;

/**
 * Definition of an action handler.  Particular action handlers implement this interface.
 *
 */
public interface ActionHandler {
	
	/**
	 * Executes the action handler's action, using the given context.
	 * 
	 * @param context context to pass to the action's required services.  (Context-type is android dependant.)
	 * @param params metadata defining the action to be performed.
	 * @return true/false if the action completed successfully
	 */
	boolean doAction(Context context, Params params);
	
}
