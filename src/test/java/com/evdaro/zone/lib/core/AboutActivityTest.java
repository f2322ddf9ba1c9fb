package com.evdaro.zone.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.BrandData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private AboutActivity mAbout;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		FrameContent.load();
		// brand data as a feed's data_loader leaves it
		try (FileOutputStream out = mApp.openFileOutput(BrandData.getPath(), 0)) {
			out.write(("{\"version\":5,\"brand\":\"fng\",\"zoneid\":\"sprintfng\",\"copyright\":\"(c) Fun Test\","
					+ "\"developed_by\":\"Dev Co\",\"website\":\"http://127.0.0.1:8089/\",\"email\":\"fun@example.com\","
					+ "\"telephone\":\"5550100\"}").getBytes());
		}
		BrandData.initialize(mApp, false);
		// opened as a drawer row with action "activity" opens it
		Intent intent = Action.instance().createIntent(mApp, new Params("activity", AboutActivity.class.getName(), null, null, null));
		mAbout = FrameContent.open(intent);
		mList = (ListView) mAbout.findViewById(R.id.page_item_list);
	}

	private String text(int position) {
		View row = mList.getAdapter().getView(position, null, mList);
		TextView text = row.findViewById(R.id.feature_text);
		if (text == null) text = row.findViewById(R.id.about_text);
		if (text == null) text = row.findViewById(R.id.header_title);
		return text == null ? "" : text.getText().toString();
	}

	private Intent tap(String rowText) {
		for (int i = 0; i < mList.getAdapter().getCount(); i++) {
			if (text(i).equals(rowText)) {
				mList.performItemClick(null, i, i);
				FrameContent.idle();
				return shadowOf(mApp).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + rowText);
	}

	@Test
	public void showsTheFactsAndEachRowRunsItsAction() throws Exception {
		String facts = text(1);
		assertTrue(facts, facts.startsWith(mApp.getString(R.string.app_name)));
		assertTrue(facts, facts.contains(mApp.getString(R.string.content_version_label) + " frame-1"));
		assertTrue(facts, facts.contains("(c) Fun Test"));

		Intent privacy = tap(mApp.getString(R.string.about_privacy_statement_text));
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(mApp.getString(R.string.base_privacy_url) + mApp.getString(R.string.privacy_policy_filename), privacy.getDataString());
		assertEquals(SettingsActivity.class.getName(), tap(mApp.getString(R.string.about_settings_text)).getComponent().getClassName());
		assertEquals(RefreshDialogActivityFromFun.class.getName(), tap(mApp.getString(R.string.about_refresh_content_text)).getComponent().getClassName());
		assertEquals(FeedUpdateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/", tap("http://127.0.0.1:8089/").getDataString());
		assertArrayEquals(new String[] {"fun@example.com"}, tap("fun@example.com").getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("tel:5550100", tap("5550100").getDataString());
		assertNull(tap("Dev Co"));
	}

	@Test
	public void threeTapsAcrossTheHeaderOpenTheDebugPanel() throws Exception {
		View header = mList.getChildAt(0);
		int width = mApp.getResources().getDisplayMetrics().widthPixels;
		for (int third = 0; third < 3; third++) {
			long t = SystemClock.uptimeMillis();
			header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * (2 * third + 1) / 6f, 10, 0));
		}
		FrameContent.idle();
		int last = mList.getAdapter().getCount() - 1;
		View debug = mList.getAdapter().getView(last, null, mList);
		assertTrue(((TextView) debug.findViewById(R.id.debug_info)).getText().toString().contains("Zone: sprintfng"));

		Prefs prefs = new Prefs(mApp);
		debug.findViewById(R.id.test_content_enabled).performClick();
		debug.findViewById(R.id.show_error_details).performClick();
		debug.findViewById(R.id.http_feed).performClick();
		debug.findViewById(R.id.local_CR_enabled).performClick();
		assertTrue(prefs.isTestContent() && prefs.showErrorDetails() && prefs.useHttpForFeed() && prefs.isLocalCrashReport());

		debug.findViewById(R.id.debug_export_button).performClick();
		File export = new File(mApp.getExternalFilesDir(null), "debug");
		assertTrue(new File(export, "timestamp.txt").exists());
		assertTrue(new File(export, "shared_prefs").isDirectory());

		assertThrows(RuntimeException.class, () -> debug.findViewById(R.id.debug_force_crash_button).performClick());

		debug.findViewById(R.id.debug_clear_button).performClick();
		Intent exit = shadowOf(mApp).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false));
		assertTrue(exit.getBooleanExtra("com.evdaro.extra.KILL_APP", false));
		assertTrue(mAbout.isFinishing());
	}

	@Test
	public void settingsShowTheZonePreferences() throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, tap(mApp.getString(R.string.about_settings_text))).setup().get();
		CheckBoxPreference notifications = (CheckBoxPreference) settings.findPreference("displayNotifications_fun");
		assertTrue(notifications.isChecked());
		notifications.setChecked(false);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("displayNotifications_fun", true));
		assertNotNull(settings.findPreference(mApp.getString(R.string.analytics_preferences_key)));
	}
}
