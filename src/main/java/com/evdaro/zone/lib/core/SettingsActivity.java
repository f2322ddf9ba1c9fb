package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Preference screen made of every preference XML the zones registered through addSettingsResource.
 */
public class SettingsActivity extends PreferenceActivity {
	private static final Logger log = Logger.getLogger(SettingsActivity.class);

	/**
	 * Static, so it lasts for the process. Being a linked set, a resource registered twice is
	 * added once, and screens keep their registration order.
	 */
	private static final Set<Integer> sSettingsResources = new LinkedHashSet<Integer>();

	public static void addSettingsResource(int xmlResId) {
		sSettingsResources.add(xmlResId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int resId : sSettingsResources) {
			log.debug("Adding settings resource " + resId);
			addPreferencesFromResource(resId);
		}
	}
}
