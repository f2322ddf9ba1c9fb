package com.evdaro.zone.lib.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Loads a test content document the way FeedUpdateService.downloadContent does, and opens its pages. */
final class PageContent {

	/**
	 * Documents live under /pages/ in the test resources; the stream is closed once parsing ends.
	 */
	static void load(String name) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		try (InputStream in = PageContent.class.getResourceAsStream("/pages/" + name)) {
			parser.setInput(in, "UTF-8");
			new FeedParser(RuntimeEnvironment.getApplication()).parse(parser);
		}
	}

	/** The intent that Action builds for action "page". */
	static Intent pageIntent(String pageId) {
		return Action.instance().createIntent(RuntimeEnvironment.getApplication(),
				new Params("page", pageId, null, null, null));
	}

	/**
	 * The activity class is taken from the intent's component; the caller's T must match it or a
	 * later cast fails.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(
				(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Idles so that work the activity posted during setup has run before it is returned.
		idle();
		return controller;
	}

	static <T extends Activity> T open(String pageId) throws Exception {
		return PageContent.<T>start(pageIntent(pageId)).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views under a view, in layout order. */
	static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				result.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return result;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, or one no longer showing, gives an empty list.
		return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
	}
}
