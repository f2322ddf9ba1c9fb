package com.evdaro.zone.lib.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;

import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Test content for the frame tests, loaded as FeedUpdateService loads a feed, and its pages opened. */
final class FrameContent {

	static void load() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// The content comes from the test resources, not from a server.
		try (InputStream in = FrameContent.class.getResourceAsStream("/frame/frame.xml")) {
			parser.setInput(in, "UTF-8");
			// The same parser the update service uses, so the pages are built as from a downloaded
			// feed.
			new FeedParser(RuntimeEnvironment.getApplication()).parse(parser);
		}
	}

	/** The intent of action "page", as a tap on an item would start it. */
	static Intent page(String pageId) {
		return Action.instance().createIntent(RuntimeEnvironment.getApplication(),
				new Params("page", pageId, null, null, null));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Lets work posted during setup run before the activity is returned.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The report row with this id; the reporting DB inserts on its own thread. */
	static ReportItem report(String id) throws InterruptedException {
		// Up to 200 × 25 ms, about 5 seconds.
		for (int i = 0; i < 200; i++) {
			idle();
			for (ReportItem item : ReportingDBContentProvider.getReportItems(RuntimeEnvironment.getApplication())) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
			Thread.sleep(25);
		}
		// Null on timeout, so a caller that reads a field from it fails with a
		// NullPointerException.
		return null;
	}
}
