package com.evdaro.zone.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		FrameContent.load();
		PrivacyStatement.initialize(mApp, true);
	}

	private PrivacyPolicyActivity open(Intent intent) {
		PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
		FrameContent.idle();
		return activity;
	}

	private Intent action(String action) {
		return Action.instance().createIntent(mApp, new Params(action, null, null, null, null));
	}

	private boolean optIn() {
		return PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(mApp.getString(R.string.agoop_preferences_key), true);
	}

	@Test
	public void firstStartShowsTheStatementAndAcknowledgingOpensTheDeepLinkedPage() throws Exception {
		Intent link = new Intent(mApp, LaunchFunAndGames.class).putExtra("com.evdaro.extra.CONTENT_PAGE", "fun_games");
		Robolectric.buildActivity(LaunchFunAndGames.class, link).setup();
		FrameContent.idle();
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivityFromFun.class.getName(), intent.getComponent().getClassName());
		PrivacyPolicyActivity statement = Robolectric.buildActivity(PrivacyPolicyActivityFromFun.class, intent).setup().get();

		String html = Uri.decode(shadowOf((WebView) statement.findViewById(R.id.privacy_webview)).getLastLoadData().data);
		assertTrue(html, html.contains("<h3>Privacy statement</h3>"));
		assertTrue(html, html.contains(mApp.getString(R.string.base_privacy_url) + mApp.getString(R.string.privacy_policy_filename)));

		statement.findViewById(R.id.network_performance_opt_in).performClick();
		assertFalse(optIn());
		statement.findViewById(R.id.button_ack_privacy_policy).performClick();
		assertTrue(PrivacyStatement.instance().isAcknowledged());
		assertTrue(PrivacyStatement.instance().isAgoopStatementLaunched());
		assertFalse(optIn());
		Intent page = shadowOf(mApp).getNextStartedActivity();
		assertEquals("fun_games", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		assertTrue(statement.isFinishing());
		assertEquals("false", FrameContent.report(mApp.getString(R.string.agoop_preferences_key)).getAction());
	}

	@Test
	public void theStatementComesFromAUrlOrInlineTextOrIsMissing() throws Exception {
		String url = "http://127.0.0.1:8089/privacy/statement.html";
		PrivacyStatement.setInstance(new PrivacyStatement(mApp, new JSONObject().put("statement_source", url)));
		WebView web = open(action("privacy_policy")).findViewById(R.id.privacy_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		PrivacyStatement.setInstance(new PrivacyStatement(mApp, new JSONObject().put("statement_source", "<p>We care</p>")));
		web = open(action("privacy_policy")).findViewById(R.id.privacy_webview);
		assertEquals("<p>We care</p>", Uri.decode(shadowOf(web).getLastLoadData().data));

		PrivacyStatement.setInstance(new PrivacyStatement(mApp, new JSONObject()));
		PrivacyPolicyActivity none = open(action("privacy_policy"));
		assertEquals(View.GONE, none.findViewById(R.id.privacy_webview).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_privacy_statement).getVisibility());
	}

	@Test
	public void theOptInFollowsTheLaunchExtraAndThePhoneSetting() throws Exception {
		CheckBox box = open(action("privacy_policy").putExtra("disableAgoop", true)).findViewById(R.id.network_performance_opt_in);
		assertFalse(box.isChecked());
		assertTrue(box.isEnabled());
		assertFalse(optIn());

		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(mApp.getString(R.string.analytics_preferences_key), false).commit();
		box = open(action("privacy_policy")).findViewById(R.id.network_performance_opt_in);
		assertFalse(box.isChecked());
		assertFalse(box.isEnabled());
	}

	@Test
	public void anOptInTheUserTurnsOffStaysOffWhenTheyComeBack() throws Exception {
		ActivityController<PrivacyPolicyActivity> screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, action("privacy_policy")).setup();
		screen.get().findViewById(R.id.opt_in_text).performClick();
		screen.pause().stop().restart().start().resume();
		assertFalse(((CheckBox) screen.get().findViewById(R.id.network_performance_opt_in)).isChecked());
		assertFalse(optIn());
	}
}
