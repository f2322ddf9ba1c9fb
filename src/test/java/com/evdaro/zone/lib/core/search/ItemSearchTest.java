package com.evdaro.zone.lib.core.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.evdaro.fng.R;
import com.evdaro.zone.lib.core.FeedParser;
import com.evdaro.zone.lib.core.WebviewActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120")
public class ItemSearchTest {

  private final Application mApp = RuntimeEnvironment.getApplication();

  @Test
  public void aQueryListsTheItemsByHitsThenWordOrderAndATapRunsTheItemsAction() throws Exception {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    try (InputStream in = getClass().getResourceAsStream("/search/content.xml")) {
      parser.setInput(in, "UTF-8");
      new FeedParser(mApp).parse(parser);
    }
    // The pages' search button opens the search screen (PageActivity.handleSearch).
    SprintZoneSearchActivity activity = Robolectric.buildActivity(SprintZoneSearchActivity.class,
        new Intent().setClass(mApp, SprintZoneSearchActivity.class)).setup().get();
    SearchView field = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
    field.setQuery("board puzzle", true);

    ViewGroup results = (ViewGroup) activity.findViewById(R.id.result_parent);
    for (int i = 0; i < 500 && results.getChildCount() == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < results.getChildCount(); i += 2) {
      titles.add(((TextView) results.getChildAt(i)).getText().toString());
    }
    assertEquals(Arrays.asList("Puzzle Box", "Chess Master", "Jigsaw"), titles);

    results.getChildAt(0).performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8089/box", opened.getDataString());

    // The query is kept as a recent suggestion: the search field's suggestions show it from 1 character on.
    Cursor recent = mApp.getContentResolver().query(Uri.parse("content://"
        + mApp.getString(R.string.discovery_provider) + "/search_suggest_query"), null, " ?", new String[] {"b"}, null);
    recent.moveToFirst();
    assertEquals("board puzzle", recent.getString(recent.getColumnIndex("suggest_text_1")));
  }
}
