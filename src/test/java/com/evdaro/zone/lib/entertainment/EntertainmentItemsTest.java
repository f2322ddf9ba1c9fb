package com.evdaro.zone.lib.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeedParser;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.entertainment.search.SearchableActivity;
import com.evdaro.zone.lib.entertainment.widget.ContentLauncherParamsParser;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.sprint.dev.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The entertainment items on pages of a content document (ent/ent_content.xml) loaded as the feed
 * service loads it, opened through the page action as a tap on a tile opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentItemsTest {

  private final Application mApp = RuntimeEnvironment.getApplication();

  @Before
  public void loadContent() throws Exception {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(false);
    XmlPullParser parser = factory.newPullParser();
    parser.setInput(getClass().getResourceAsStream("/ent/ent_content.xml"), "UTF-8");
    new FeedParser(mApp).parse(parser);
  }

  private Activity open(String page, String extra) throws Exception {
    return start(page, extra).get();
  }

  @SuppressWarnings("unchecked")
  private ActivityController<? extends Activity> start(String page, String extra) throws Exception {
    Intent intent = Action.instance().createIntent(mApp, new Params("page", page, extra, null, null));
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
        .setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return controller;
  }

  private static ViewGroup row(Activity activity, int index) {
    return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.custom_page)).getChildAt(index);
  }

  /** The view showing the given text or content description. */
  private static View find(View root, String text) {
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    return found.get(0);
  }

  /** The uri of the activity a tap started. */
  private String started() {
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(mApp).getNextStartedActivity();
    return next == null ? null : next.getDataString();
  }

  private String tap(View view) {
    view.performClick();
    return started();
  }

  private String tapItem(AdapterView<?> list, View view, int position) {
    list.performItemClick(view, position, position);
    return started();
  }

  private static String web(String path) {
    return "http://127.0.0.1:8089/" + path;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private void search(Activity activity, String query) {
    SearchView view = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
    view.setQuery(query, true);
  }

  @Test
  public void entertainmentPageShowsEachBannerWithItsSubItemsAndTapsRunTheirActions() throws Exception {
    Activity page = open("zone_ent_main", null);

    View ad = row(page, 0).findViewById(R.id.banner_image);
    int shown = Arrays.asList("Ad one", "Ad two", "Ad three").indexOf(ad.getContentDescription().toString());
    assertEquals(web("ad" + (shown + 1)), tap(ad));
    assertFalse(row(page, 1).findViewById(R.id.banner_image).hasOnClickListeners());

    assertEquals(2, ((ViewGroup) row(page, 2).findViewById(R.id.footer)).getChildCount());
    assertEquals(web("promo1"), tap(find(row(page, 2), "Promo one")));

    assertEquals("Gallery one", text(row(page, 3), R.id.featured_title));
    assertEquals("First show", text(row(page, 3), R.id.featured_subtitle));
    assertEquals(web("gal2"), tapItem((AdapterView<?>) row(page, 3).findViewById(R.id.gallery),
        find(row(page, 3), "Gallery two"), 1));

    assertEquals("Cover two", text(row(page, 4), R.id.featured_title));
    assertEquals("Middle movie", text(row(page, 4), R.id.featured_subtitle));
    assertEquals(web("cf3"), tapItem((AdapterView<?>) row(page, 4).findViewById(R.id.coverflow),
        find(row(page, 4), "Cover three"), 2));

    assertEquals(web("two_left"), tap(find(row(page, 5), "Left square")));
    assertEquals(web("two_right"), tap(find(row(page, 5), "Right square")));

    ViewFlipper left = row(page, 6).findViewById(R.id.twobyone_left_flipper);
    ViewFlipper right = row(page, 6).findViewById(R.id.twobyone_right_flipper);
    assertEquals(web("left_a"), tap(left.getCurrentView()));
    assertEquals(web("right_a"), tap(right.getCurrentView()));

    View own = row(page, 7).findViewById(R.id.banner_image);
    assertEquals("Own ad", own.getContentDescription());
    assertEquals(web("own_ad"), tap(own));
  }

  @Test
  public void flipperAdvancesOncePerRefreshWindowAndKeepsItsPlaceInBetween() throws Exception {
    SharedPreferences state = mApp.getSharedPreferences("TwoByOneFlipperItem", 0);
    assertEquals(0, flipper(open("zone_ent_main", null)).getDisplayedChild());
    state.edit().putString("flip", "1,0,0").commit();
    assertEquals(1, flipper(open("zone_ent_main", null)).getDisplayedChild());
    assertEquals(1, flipper(open("zone_ent_main", null)).getDisplayedChild());
    state.edit().putString("flip", "1,1,1").commit();
    assertEquals(0, flipper(open("zone_ent_main", null)).getDisplayedChild());
  }

  private static ViewFlipper flipper(Activity page) {
    return row(page, 6).findViewById(R.id.twobyone_left_flipper);
  }

  @Test
  public void promoBannerAdvancesByItselfUntilTouched() throws Exception {
    View banner = row(open("zone_ent_main", null), 2);
    ViewPager pager = banner.findViewById(R.id.pager);
    ViewGroup dots = banner.findViewById(R.id.footer);
    assertEquals(0, pager.getCurrentItem());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertEquals(1, pager.getCurrentItem());
    assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
    long now = SystemClock.uptimeMillis();
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void contentDialogListsTheTemplatesAppsAndRunsThePickedOneWithItsUri() throws Exception {
    ActivityController<? extends Activity> controller = start("zone_ent_main", null);
    Activity page = controller.get();
    ActivityInfo rhapsody = new ActivityInfo();
    rhapsody.packageName = "com.rhapsody";
    rhapsody.name = "com.rhapsody.Player";
    ResolveInfo resolve = new ResolveInfo();
    resolve.activityInfo = rhapsody;
    shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("rhapsody://play/1")), resolve);

    find(row(page, 2), "Listen").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<String> apps = new ArrayList<>();
    for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
      apps.add(text(dialog.getListView().getAdapter().getView(i, null, dialog.getListView()), R.id.tv_content_launcher_row_name));
    }
    assertEquals(Arrays.asList("Sprint Music Plus", "Rhapsody", "YouTube"), apps);
    assertEquals("rhapsody://play/1", tapItem(dialog.getListView(), null, 1));

    // turned with the dialog open, the page comes back without it
    find(row(page, 2), "Listen").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void contentLauncherTemplateGivesEachSchemeItsActionAndUri() {
    Item item = CoreZone.getContent().getPage("zone_ent_main").getItems().stream()
        .filter(i -> "pr2".equals(i.getId())).findFirst().get();
    Map<String, Params> params = ContentLauncherParamsParser.parse(item);
    assertEquals(new HashSet<>(Arrays.asList("sprint-music", "rhapsody", "vnd.youtube")), params.keySet());
    assertEquals("rhaspody", params.get("rhapsody").getAction());
    assertEquals("youtube", params.get("vnd.youtube").getAction());
    assertEquals("vnd.youtube:abc", params.get("vnd.youtube").getUri());
  }

  @Test
  public void categoryListsTheSelectedCategorysAppsNotInstalledFirstWithRatingText() throws Exception {
    Activity page = open("zone_ent_apps", null);
    ViewGroup category = row(page, 1);
    assertEquals("Movies", text(category, R.id.featured_title));
    ViewGroup apps = page.findViewById(R.id.applications);
    assertEquals(3, apps.getChildCount());
    assertEquals("Family Film", text(apps.getChildAt(0), R.id.feature_title));
    assertEquals("G", text(apps.getChildAt(0), R.id.feature_rating_desc));
    assertEquals("R", text(apps.getChildAt(1), R.id.feature_rating_desc));
    assertEquals("Fun and Games", text(apps.getChildAt(2), R.id.feature_title));
    assertEquals(mApp.getString(R.string.feature_app_installed), text(apps.getChildAt(2), R.id.price));

    apps.getChildAt(0).performClick();
    assertEquals("A film the whole family can watch.", text(apps.getChildAt(0), R.id.feature_desc));
    assertEquals("market://details?id=com.example.film", tap(apps.getChildAt(0).findViewById(R.id.action_go)));

    assertEquals("TV", text(row(open("zone_ent_apps", "tv"), 1), R.id.featured_title));
  }

  @Test
  public void gridPutsInstalledAppsLastAndATapRunsTheAppAction() throws Exception {
    AdapterView<?> grid = row(open("zone_ent_apps", null), 0).findViewById(R.id.gridview);
    View first = grid.getAdapter().getView(0, null, grid);
    assertEquals("Frozen Run", text(first, R.id.feature_title));
    assertEquals("Fun and Games", text(grid.getAdapter().getView(1, null, grid), R.id.feature_title));
    assertEquals("market://details?id=com.example.frozen", tapItem(grid, first, 0));
  }

  @Test
  public void searchOnTheAppsPageOpensTheAppSearch() throws Exception {
    search(open("zone_ent_apps", null), "chess");
    Intent next = shadowOf(mApp).getNextStartedActivity();
    assertEquals(SearchableActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(Intent.ACTION_SEARCH, next.getAction());
    assertEquals("chess", next.getStringExtra("query"));
  }

  @Test
  public void musicSearchGoesToTheItemUriAndTheShortcutIsOfferedOnce() throws Exception {
    Activity page = open("zone_ent_music", null);
    search(page, " rock music ");
    assertEquals(web("music?q=rock+music"), started());

    DialogFragment offer = (DialogFragment) page.getFragmentManager().findFragmentByTag("confirm_dialog");
    offer.getView().findViewById(R.id.btn_zone_dialog_positive).performClick();
    Intent shortcut = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
    assertEquals("Entertain ME", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(page.getFragmentManager().findFragmentByTag("confirm_dialog"));
    assertNull(open("zone_ent_music", null).getFragmentManager().findFragmentByTag("confirm_dialog"));
  }

  @Test
  public void randomBannerIndexCoversEverySubItemAndNoMore() {
    Set<Integer> seen = new HashSet<>();
    for (int i = 0; i < 200; i++) {
      int index = Utils.randomizeItem(3);
      assertTrue(index >= 0 && index < 3);
      seen.add(index);
    }
    assertEquals(3, seen.size());
  }
}
