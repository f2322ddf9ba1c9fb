package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tap runs each kind of action: the intent it starts, or what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

	private Activity mHost;

	@Before
	public void setUp() throws Exception {
		PageContent.load("pages.xml");
		mHost = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Intent run(String action, String uri, String extra) {
		Action.instance().doAction(mHost, new Params(action, uri, extra, null, null));
		PageContent.idle();
		return shadowOf(mHost).getNextStartedActivity();
	}

	private static String describe(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getDataString() + (intent.getType() == null ? "" : " " + intent.getType());
	}

	@Test
	public void eachIntentActionStartsWhatItNames() throws Exception {
		String market = "android.intent.action.VIEW market://details?id=";
		String[][] cases = {
				{"page", "list", null, "com.evdaro.zone.lib.core.FunListPageActivity"},
				{"webview", "http://127.0.0.1:8089/w", "Web title", "com.evdaro.zone.lib.core.WebviewActivity"},
				{"web", "http://127.0.0.1:8089/a?uri_2=http%3A%2F%2F127.0.0.1%3A8089%2Fb", null, "android.intent.action.VIEW http://127.0.0.1:8089/b"},
				{"map", "geo:0,0?q=park", null, "android.intent.action.VIEW geo:0,0?q=park"},
				{"app", "com.example.absent", null, market + "com.example.absent"},
				{"slacker", "http://127.0.0.1:8089/radio", null, market + "com.slacker.radio"},
				{"sprint-tv", "http://127.0.0.1:8089/tv", null, market + "com.mobitv.client.sprinttvng"},
				{"youtube", "vnd.youtube:abc", null, market + "com.google.android.youtube"},
				{"search", "puzzle games", null, "android.intent.action.WEB_SEARCH null"},
				{"settings", "wifi", null, "android.settings.WIFI_SETTINGS null"},
				{"privacy_policy", null, null, "com.evdaro.zone.lib.core.PrivacyPolicyActivity"},
				{"privacy_policy_fun", null, null, "com.evdaro.zone.lib.core.PrivacyPolicyActivityFromFun"},
				{"alerts", null, null, "com.evdaro.zone.lib.core.NotificationsPageActivity"},
				{"notifications", null, null, "com.evdaro.zone.lib.core.NotificationsPageActivity"},
				{"activity", "com.evdaro.zone.lib.core.AboutActivity", "x", "com.evdaro.zone.lib.core.AboutActivity"},
				{"apppass", "zone_app_pass", "http://127.0.0.1:8089/pass", "android.intent.action.VIEW http://127.0.0.1:8089/pass"},
				{"refresh", null, null, "com.evdaro.zone.lib.core.RefreshDialogActivityFromFun"}};
		for (String[] c : cases) {
			Intent started = run(c[0], c[1], c[2]);
			assertEquals(c[0], c[3], started == null ? null : describe(started));
		}
		Intent page = run("page", "list", "more");
		assertEquals("list", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		assertEquals("more", page.getStringExtra("com.evdaro.extra.PAGE_EXTRA"));
		assertEquals("Web title", run("webview", "http://127.0.0.1:8089/w", "Web title").getStringExtra("com.evdaro.extra.WEBVIEW_PAGE_TITLE"));
		assertEquals("puzzle games", run("search", "puzzle games", null).getStringExtra("query"));
		assertEquals("x", run("activity", "com.evdaro.zone.lib.core.AboutActivity", "x").getStringExtra("extra"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName()
				.endsWith("FeedUpdateService"));
		for (String nothing : new String[] {"none", "null", "connection"}) {
			assertNull(nothing, run(nothing, "x", null));
			assertNull(nothing, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void installedAppsAreOpenedDirectly() throws Exception {
		for (String pkg : new String[] {"com.example.game", "com.google.android.youtube"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(mHost.getPackageManager()).installPackage(info);
		}
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(mHost.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(mHost.getPackageManager()).addIntentFilterForActivity(game,
				new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		assertEquals(game, run("app", "com.example.game", null).getComponent());

		Intent search = run("youtube", "cats", null);
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("com.google.android.youtube", search.getPackage());
		assertEquals("cats", search.getStringExtra("query"));

		// media apps get the link with its type when an app takes it
		ComponentName music = new ComponentName("com.evdaro.android.musicplus2033", "Player");
		shadowOf(mHost.getPackageManager()).addActivityIfNotPresent(music);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/x-sprint-music");
		filter.addDataScheme("http");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(mHost.getPackageManager()).addIntentFilterForActivity(music, filter);
		assertEquals("android.intent.action.VIEW http://127.0.0.1:8089/song application/x-sprint-music",
				describe(run("sprint-music", "http://127.0.0.1:8089/song", null)));
	}

	@Test
	public void handlersAndBroadcasts() throws Exception {
		assertNull(run("UpdateAccount", "http://127.0.0.1:8089/account", null));
		assertEquals("http://127.0.0.1:8089/account", new Prefs(mHost).getShared().getString(Prefs.PREF_ACCOUNT_DATA_URL, null));
		assertEquals("Updating your account...", ShadowToast.getTextOfLatestToast());

		assertNull(run("add-shortcut", null, null));
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(ShortcutActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
	}

	@Test
	public void unknownPageOrPageTypeShowsPageDoesNotExist() throws Exception {
		for (String page : new String[] {"no_such_page", "odd"}) {
			assertNull(run("page", page, null));
			assertTrue(PageContent.dialogTexts().contains("This page does not exist."));
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void webviewShowsALinkOrInlineContentAndTellsWhenOffline() throws Exception {
		Intent link = Action.instance().createIntent(mHost, new Params("webview", "http://127.0.0.1:8089/w", null, null, null));
		Activity web = PageContent.start(link).get();
		assertEquals("http://127.0.0.1:8089/w", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent inline = Action.instance().createIntent(mHost, new Params("webview", null, null, "<p>Hello</p>", null));
		web = PageContent.start(inline).get();
		assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadData().data.contains("Hello"));
		assertEquals(0, PageContent.dialogTexts().size());

		ConnectivityManager cm = (ConnectivityManager) mHost.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PageContent.start(link);
		assertTrue(PageContent.dialogTexts().contains("No network connection. Check your connection and try again."));
	}
}
