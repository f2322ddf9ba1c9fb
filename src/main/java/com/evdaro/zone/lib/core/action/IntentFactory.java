package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.Intent;

/**
 * Interface implemented by factory that converts an action's parameters into an action for an intent.
 *
 */
public interface IntentFactory {
	/**
	 * Builds the intent for the given params; may return null when no intent can be built.
	 */
	Intent createIntent (Context context, Params params);
}
