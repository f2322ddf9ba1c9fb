package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.fng.R;
import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.lib.core.service.CoreNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Runs with both a mobile country and a network code, the same as the launcher tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120")
public class NotificationsTest {

  private final Application mApp = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Both statements count as shown, so a tapped notification goes past the privacy screens to
    // its page.
    PrivacyStatement.instance().setPrivacyStatementAcknowledged(true);
    PrivacyStatement.instance().setAgoopStatementLaunched(true);
  }

  /** Parses a feed document from src/test/resources/notifications as the feed service does. */
  private void load(String name) throws Exception {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(getClass().getResourceAsStream("/notifications/" + name), "UTF-8");
    new FeedParser(mApp).parse(parser);
  }

  /** The alarm set for CoreNotificationService, or null. */
  private PendingIntent alarm() {
    // Only the alarm whose saved intent targets CoreNotificationService counts; other alarms may
    // also be scheduled.
    for (ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
          .equals(CoreNotificationService.class.getName())) {
        return alarm.operation;
      }
    }
    return null;
  }

  /** The alarm goes off: runs its service and returns what that posted, or null. */
  private android.app.Notification post() {
    PendingIntent alarm = alarm();
    // Cancelled before the service runs, so a later alarm() sees only an alarm set again
    // afterwards, either by parsing or by the boot receiver.
    mApp.getSystemService(AlarmManager.class).cancel(alarm);
    Intent service = shadowOf(alarm).getSavedIntent();
    Robolectric.buildService(CoreNotificationService.class, service).create().startCommand(0, 1);
    // Returns null when nothing was posted under CORE_NOTIFICATION_ID; the setting test relies on
    // this.
    return shadowOf(mApp.getSystemService(NotificationManager.class))
        .getNotification(Notifier.CORE_NOTIFICATION_ID);
  }

  /** Taps the posted notification: the launcher runs with its intent; returns what it started. */
  private Intent tap(android.app.Notification posted) {
    Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals("notification", intent.getStringExtra("com.evdaro.extra.source"));
    // The launcher forwards to the notification's target page, which is read back as the next
    // started activity.
    Robolectric.buildActivity(LaunchFunAndGames.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(mApp).getNextStartedActivity();
  }

  /** Starts the activity the intent names. */
  @SuppressWarnings("unchecked")
  private ActivityController<? extends Activity> open(Intent intent) throws Exception {
    // The activity class comes from the intent's component name; the cast assumes it names an
    // Activity.
    Class<?> cls = Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private ActivityController<? extends Activity> open(String action, String uri) throws Exception {
    return open(Action.instance().createIntent(mApp, new Params(action, uri, null, null, null)));
  }

  @Test
  public void oneNewNotificationPostsItsTitleAndTheTapRunsItsAction() throws Exception {
    load("single.xml");
    // The alarm is saved and comes back after a reboot.
    mApp.getSystemService(AlarmManager.class).cancel(alarm());
    // The boot receiver must set the alarm again, or post() below finds no alarm to run.
    new BootCompleteReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));

    // The in-app one is not counted, so the single one shows its own title and text.
    android.app.Notification posted = post();
    assertEquals("New levels", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
    assertEquals("Frozen Run has ten new levels",
        posted.extras.getString(android.app.Notification.EXTRA_TEXT));

    Intent page = tap(posted);
    assertEquals("fun_games", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
    assertEquals("notification", page.getStringExtra("com.evdaro.extra.source"));

    // Its extra "999,g1" highlights item g1 on that page while it is in front.
    ActivityController<?> games = open(page);
    // The observer is shared. The highlight request lasts only while the page is in front, so
    // pausing it clears the request.
    Notification.HighLightingObserver observer = Notification.HighLightingObserver.getInstance();
    assertTrue(observer.isItemHighLightRequested("g1"));
    games.pause();
    assertFalse(observer.isItemHighLightRequested("g1"));

    // Delivered once: the same content again sets no alarm.
    load("single.xml");
    assertNull(alarm());
  }

  @Test
  public void severalNewNotificationsPostTheCountAndTheTapOpensTheNotificationPage() throws Exception {
    load("single.xml");
    // n1 from single.xml is posted first, so it has already been delivered when several.xml is
    // posted.
    post();
    load("several.xml");
    android.app.Notification posted = post();
    // The title is the count format filled in with 2.
    assertEquals(String.format(mApp.getString(R.string.notifications_count), 2),
        posted.extras.getString(android.app.Notification.EXTRA_TITLE));

    // Not the earlier single one's target: the page "notification" for the category FUN.
    Intent page = tap(posted);
    assertEquals("notification", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
    assertEquals("FUN", page.getStringExtra("com.evdaro.extra.PAGE_EXTRA"));

    // Its "|Notification" header shows that category's notifications inline.
    View screen = open(page).get().getWindow().getDecorView();
    assertNotNull(findText(screen, "Weekend deal"));
    assertNotNull(findText(screen, "New app"));
  }

  @Test
  public void theSettingTurnsPostingOff() throws Exception {
    // post() still finds the alarm and runs the service; only the posting itself is skipped.
    PreferenceManager.getDefaultSharedPreferences(mApp).edit()
        .putBoolean(Prefs.PREF_DISPLAY_NOTIFICATIONS_FUN, false).commit();
    load("single.xml");
    assertNull(post());
  }

  @Test
  public void theListShowsEveryNotificationMarksThemViewedAndRunsATappedOne() throws Exception {
    load("several.xml");
    // The action bar's badge on the main page counts the unread ones.
    ActivityController<? extends Activity> main = open("page", "funStart");
    ImageView badge = (ImageView) main.get().findViewById(R.id.funzone_imv_noti);
    // The badge drawable's level holds the unread count.
    assertEquals(3, badge.getDrawable().getLevel());
    ListView list = (ListView) open("alerts", null).get().findViewById(R.id.page_item_list);
    assertEquals(3, list.getAdapter().getCount());
    int plain = 0;
    int n1 = 0;
    // Row order is not assumed; the rows for n1 and the plain notification are found by title.
    for (int i = 0; i < 3; i++) {
      View row = list.getAdapter().getView(i, null, list);
      String title = ((TextView) row.findViewById(R.id.feature_title)).getText().toString();
      plain = "Weekend deal".equals(title) ? i : plain;
      n1 = "New levels".equals(title) ? i : n1;
    }
    // n1 has an icon; a recycled row of one without an icon shows it too.
    View row = list.getAdapter().getView(n1, list.getAdapter().getView(plain, null, list), list);
    assertEquals("Frozen Run has ten new levels",
        ((TextView) row.findViewById(R.id.feature_text)).getText().toString());
    assertEquals(View.VISIBLE, row.findViewById(R.id.feature_icon).getVisibility());
    list.performItemClick(row, n1, n1);
    assertEquals("fun_games",
        shadowOf(mApp).getNextStartedActivity().getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
    // Every looper is idled, not only the main one, before the reporting provider is read for the
    // click.
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      shadowOf(looper).idle();
    }
    boolean reported = false;
    for (ReportItem report : ReportingDBContentProvider.getReportItems(mApp)) {
      reported |= ReportItem.ACTION_CLICK.equals(report.getAction()) && "n1".equals(report.getId());
    }
    assertTrue(reported);

    // Viewed, also once the content is read back from the database: the badge counts none.
    CoreZone.setContent(null);
    CoreZone.getContent(mApp);
    // Pausing and resuming makes the main page count the badge again from the content just read
    // back.
    main.pause().resume();
    assertEquals(0, badge.getDrawable().getLevel());
  }

  @Test
  public void theListShowsTheEmptyMessageWithoutNotifications() throws Exception {
    load("none.xml");
    Activity activity = open("alerts", null).get();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
    assertEquals(mApp.getString(R.string.empty_notifications_message),
        ((TextView) activity.findViewById(R.id.empty_message)).getText().toString());
  }

  @Test
  public void expiryIsKeptWhenTheContentIsReadBack() throws Exception {
    load("single.xml");
    // Dropping the cached content makes getContent read it back, so the expiry is checked after
    // storage.
    CoreZone.setContent(null);
    Notification n1 = null;
    for (Notification n : CoreZone.getContent(mApp).getNotifications()) {
      n1 = "n1".equals(n.getId()) ? n : n1;
    }
    assertEquals(Util.parseExpirationDate("31 Dec 2030 23:59:59 GMT"), n1.getExpiration());
  }

  /**
   * Depth first; returns the first matching text view, or null.
   */
  private static TextView findText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
