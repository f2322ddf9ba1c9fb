package com.evdaro.zone.lib.entertainment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.evdaro.fng.HostSearchManager;
import com.evdaro.fng.R;
import com.evdaro.stub.SearchHandler;
import com.evdaro.zone.lib.core.FeedParser;
import com.evdaro.zone.lib.core.FunScrollViewPageActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * App search against the search service stand-in, which answers from test resource
 * appsearch/search/catalogue.tsv; its host name reaches 127.0.0.1 through the surefire JVM's
 * -Djdk.net.hosts.file (stubs/server/data/search/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120", shadows = HostSearchManager.class)
// The JDK's TLS classes fail to initialize with Conscrypt as the first security provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppSearchTest {

  private static SearchHandler sService;
  private final Application mApp = RuntimeEnvironment.getApplication();

  @BeforeClass
  public static void startService() throws Exception {
    sService = new SearchHandler();
    sService.start(new File(AppSearchTest.class.getResource("/appsearch").toURI()), 443);
    sService.trustInThisJvm();
  }

  @AfterClass
  public static void stopService() {
    sService.stop();
  }

  /** Types the query into the search field of page pageId, and opens the search screen that it starts. */
  private ActivityController<SearchableActivity> search(String query, String pageId) throws Exception {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    try (InputStream in = getClass().getResourceAsStream("/appsearch/content.xml")) {
      parser.setInput(in, "UTF-8");
      new FeedParser(mApp).parse(parser);
    }
    Intent pageIntent = Action.instance().createIntent(mApp, new Params("page", pageId, null, null, null));
    Activity page = Robolectric.buildActivity(FunScrollViewPageActivity.class, pageIntent).setup().get();
    ((SearchView) shadowOf(page).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
    return Robolectric.buildActivity(SearchableActivity.class, shadowOf(page).getNextStartedActivity()).setup();
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static View tab(SearchableActivity activity, int position) {
    Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    return page.getView();
  }

  /** The tab's rows as shown: "name developer price", or "--" for the sponsored/results separator. */
  private static List<String> rows(View tab) throws InterruptedException {
    ListView list = tab.findViewById(R.id.lvSearchResult);
    waitFor(() -> list.getAdapter().getCount() > 1 || tab.findViewById(R.id.tvNoResult).isShown());
    ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      TextView title = row.findViewById(R.id.feature_title);
      rows.add(title == null ? "--" : title.getText() + " " + ((TextView) row.findViewById(R.id.feature_text)).getText()
          + " " + ((TextView) row.findViewById(R.id.price)).getText());
    }
    return rows;
  }

  @Test
  public void eachTabShowsTheServicesResultsSponsoredFirstFifteenAtATime() throws Exception {
    SearchableActivity activity = search("puzzle", "zone_dis_main").get();

    View all = tab(activity, SearchableActivity.ALL_APPS);
    List<String> rows = rows(all);
    assertEquals(Arrays.asList("Puzzle Ads Ad Co $0.49", "--", "Puzzle 01 Dev 1 Free"), rows.subList(0, 3));
    assertEquals(15, rows.size());
    assertEquals("Sponsored", ((TextView) all.findViewById(R.id.header)).getText().toString());
    View loadMore = ((ListView) all.findViewById(R.id.lvSearchResult)).getAdapter().getView(15, null, null);
    assertEquals(View.VISIBLE, loadMore.getVisibility());
    loadMore.performClick();
    rows = rows(all);
    assertEquals(Arrays.asList("Puzzle Pro Pro Co $1.99", "Puzzle Gold Pro Co $0.99"), rows.subList(16, 18));
    assertEquals(View.GONE, loadMore.getVisibility());

    assertEquals(Arrays.asList("Puzzle Ads Ad Co $0.49", "--", "Puzzle Pro Pro Co $1.99", "Puzzle Gold Pro Co $0.99"),
        rows(tab(activity, SearchableActivity.PAID_APPS)));
    rows = rows(tab(activity, SearchableActivity.FREE_APPS));
    assertEquals(14, rows.size());
    assertTrue(rows.stream().allMatch(row -> row.endsWith(" Free")));
  }

  @Test
  public void theGamesPagesSearchFieldSearchesGamesAndANoHitQueryShowsTheCorrectionWhoseTypedWordSearchesAsTyped()
      throws Exception {
    ActivityController<SearchableActivity> controller = search("ches", "zone_games_main");
    SearchableActivity activity = controller.get();
    assertEquals("All Games", ((TextView) activity.findViewById(R.id.btn_all_apps)).getText());
    View all = tab(activity, SearchableActivity.ALL_APPS);
    assertEquals(Arrays.asList("Chess Master Board Co $2.99"), rows(all));
    assertEquals("chess", ((TextView) all.findViewById(R.id.tvSpellCorrection)).getText().toString());
    TextView typed = all.findViewById(R.id.tvOriginalQuery);
    URLSpan[] links = ((Spanned) typed.getText()).getSpans(0, typed.length(), URLSpan.class);
    assertEquals("quxieysearchfix://com.evdaro.discovery/ches", links[0].getURL());

    links[0].onClick(typed);
    Intent asTyped = shadowOf(mApp).getNextStartedActivity();
    // The activity is singleTop: the platform pauses it, hands it the intent, and resumes it.
    controller.pause().newIntent(asTyped).resume();
    waitFor(() -> all.findViewById(R.id.tvNoResult).isShown());
    assertTrue(all.findViewById(R.id.tvNoResult).isShown());
    assertEquals(View.GONE, all.findViewById(R.id.rlSpellArea).getVisibility());

    // turned, the platform makes it again from its current intent and saved state: it keeps the search as typed
    Bundle state = new Bundle();
    controller.pause().stop().saveInstanceState(state).destroy();
    View turned = tab(Robolectric.buildActivity(SearchableActivity.class, activity.getIntent()).setup(state).get(),
        SearchableActivity.ALL_APPS);
    waitFor(() -> turned.findViewById(R.id.tvNoResult).isShown());
    assertTrue(turned.findViewById(R.id.tvNoResult).isShown());
  }

  @Test
  public void aTapOpensTheMarketPageAndSendsTheClickEventAndASponsoredTapOpensItsLink() throws Exception {
    SearchableActivity activity = search("puzzle", "zone_dis_main").get();
    View paid = tab(activity, SearchableActivity.PAID_APPS);
    rows(paid);
    ListView list = paid.findViewById(R.id.lvSearchResult);
    list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
    assertEquals("market://details?id=com.pro.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
    waitFor(() -> !sService.getEvents().isEmpty());
    Map<String, String> event = sService.getEvents().get(sService.getEvents().size() - 1);
    assertEquals("click", event.get("event_type"));
    assertEquals("p1", event.get("edition_id"));
    assertTrue(event.get("search_id").startsWith("search-"));
    assertTrue(event.get("session_id").startsWith("session-"));

    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertEquals("https://ads.quixey.com/c/s1", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void suggestionsComeFromHistoryUnderThreeCharactersAndFromTheServiceFromThreeOn() {
    String authority = mApp.getString(R.string.discovery_provider);
    ContentValues history = new ContentValues();
    history.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "puzzle games");
    mApp.getContentResolver().insert(Uri.parse("content://" + authority + "/SearchHistory"), history);
    Uri suggest = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    assertEquals(Arrays.asList("puzzle games"), texts(mApp.getContentResolver().query(suggest, null, " ?", new String[] {"pu"}, null)));
    List<String> service = texts(mApp.getContentResolver().query(suggest, null, " ?", new String[] {"puzzle 0"}, null));
    assertEquals(Arrays.asList("Puzzle 01", "Puzzle 02", "Puzzle 03", "Puzzle 04", "Puzzle 05", "Puzzle 06", "Puzzle 07"), service);
  }

  private static List<String> texts(Cursor cursor) {
    List<String> texts = new ArrayList<>();
    while (cursor.moveToNext()) {
      texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }
    return texts;
  }
}
