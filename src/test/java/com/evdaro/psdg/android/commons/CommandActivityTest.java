package com.evdaro.psdg.android.commons;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

	@After
	public void tearDown() {
		// Reset after every test, so dev commands are refused again in the next one.
		CommandActivity.allowUnencryptedCommands(false);
	}

	private void run(String extra, String commands) {
		Intent intent = new Intent(mApp, CommandActivity.class).putExtra(extra, commands);
		// Every command run, accepted or refused, finishes the activity at once.
		assertTrue(Robolectric.buildActivity(CommandActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void commandsWithoutTheSigningKeyAreRefused() {
		String set = "[{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"key\":\"baseUrl\",\"value\":\"http://127.0.0.1:9/\"}]";
		// Plain JSON is refused.
		run(Constants.EXTRA_COMMAND, set);
		// Base64 encoding alone is not enough either; only commands made with the signing key are
		// accepted.
		run(Constants.EXTRA_COMMAND, Base64.encodeToString(set.getBytes(), Base64.URL_SAFE));
		// An existing comment covers this; all three runs must leave baseUrl unset.
		run(Constants.EXTRA_DEV_COMMAND, set); // dev commands only once allowed
		assertFalse(mPrefs.contains("baseUrl"));
	}

	@Test
	public void devCommandsSetRemoveAndClearPrefs() {
		CommandActivity.allowUnencryptedCommands(true);
		// Without a type the value is stored as a string; "long", "boolean" and "int" convert it.
		// prefs_name writes to that file instead of the default preferences.
		run(Constants.EXTRA_DEV_COMMAND, "[{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"key\":\"baseUrl\",\"value\":\"http://127.0.0.1:9/\"},"
				+ "{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"key\":\"retryInterval\",\"value\":\"60000\",\"type\":\"long\"},"
				+ "{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"key\":\"testContent\",\"value\":\"true\",\"type\":\"boolean\"},"
				+ "{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"prefs_name\":\"other\",\"key\":\"n\",\"value\":\"3\",\"type\":\"int\"}]");
		assertEquals("http://127.0.0.1:9/", mPrefs.getString("baseUrl", null));
		assertEquals(60000L, mPrefs.getLong("retryInterval", 0));
		assertTrue(mPrefs.getBoolean("testContent", false));
		SharedPreferences other = mApp.getSharedPreferences("other", Context.MODE_PRIVATE);
		assertEquals(3, other.getInt("n", 0));

		// The "keys" list and the single "key" are both removed by one command.
		run(Constants.EXTRA_DEV_COMMAND, "[{\"cmd\":\"com.evdaro.psdg.REMOVE_PREF\",\"keys\":[\"baseUrl\"],\"key\":\"retryInterval\"}]");
		assertFalse(mPrefs.contains("baseUrl") || mPrefs.contains("retryInterval"));
		assertTrue(mPrefs.contains("testContent"));

		// With prefs_name only that file is cleared; the default preferences keep their keys.
		run(Constants.EXTRA_DEV_COMMAND, "[{\"cmd\":\"com.evdaro.psdg.CLEAR_PREFS\",\"prefs_name\":\"other\"}]");
		assertFalse(other.contains("n"));
		assertTrue(mPrefs.contains("testContent"));
	}
}
