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
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.fng.TestZoneApp;
import com.evdaro.stub.StandInServer;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.ClickItem;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.lib.core.ui.image.ImageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The feed update against the stand-in content server (stubs/server), run as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120")
public class FeedUpdateServiceTest {

    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mApp;
    private StandInServer mServer;
    private File mDoc;
    private final List<String> mHeard = new ArrayList<>();
    private final FeedUpdateListener mListener = new FeedUpdateListener() {
        @Override public void onFeedUpdate(boolean manual, int source) {
            mHeard.add("updated");
        }
        @Override public boolean onFeedUpdateError(boolean manual, int source, String message) {
            mHeard.add("failed");
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestZoneApp.set(CoreZone.class, "sUpdateRequested", false);
        ImageManager.clearImageCache();
        Path from = new File("stubs/server/data").toPath();
        Path to = mTmp.newFolder("data").toPath();
        try (var files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.equals(from)) {
                    Files.copy(p, to.resolve(from.relativize(p).toString()));
                }
            }
        }
        mDoc = to.resolve("feed/sprintfng.xml").toFile();
        mServer = new StandInServer(to.toFile());
        startServer();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // as on a device: there is free space
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        FeedUpdateService.addUpdateListener(mListener);
    }

    @After
    public void tearDown() {
        FeedUpdateService.removeUpdateListener(mListener);
        mServer.stop();
    }

    @Test
    public void firstRunShowsTheBuiltInContentThenTheRemoteOne() throws Exception {
        mServer.stop(); // the first start is offline
        assertNull(CoreZone.getContent(mApp));
        long now = System.currentTimeMillis();
        run(nextService());
        assertEquals("builtin-1", CoreZone.getContent().getVersion());
        ActivityController<? extends Activity> page = open(Action.instance().createIntent(mApp,
                new Params("page", "funStart", null, null, null)));
        assertTrue(texts(page).contains("|Games|"));

        // the failure asked for a retry after the retry interval; the server is up by then
        ShadowAlarmManager.ScheduledAlarm retry = alarms().getNextScheduledAlarm();
        assertNear(now + FeedUpdateService.DEFAULT_RETRY_INTERVAL, retry.triggerAtTime);
        startServer();
        run(shadowOf(retry.operation).getSavedIntent());
        assertEquals("live-1", CoreZone.getContent().getVersion());
        assertEquals(List.of("failed", "updated"), mHeard);
        assertTrue(texts(page).contains("|Live games|"));
        assertFalse(texts(page).contains("|Games|"));
        // the notification keeps the expiry the feed gave it
        assertEquals(1924991999000L, CoreZone.getContent().getNotifications().get(0).getExpiration());
    }

    @Test
    public void refreshActionUpdatesAndClosesTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Action.instance().doAction(activity, new Params("refresh", null, null, null, null));
        ActivityController<? extends Activity> dialog = open(shadowOf(activity).getNextStartedActivity());
        run(nextService());
        assertEquals("live-1", CoreZone.getContent().getVersion());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(RefreshDialogActivity.ACTION_FINISH, finish.getAction());
        dialog.newIntent(finish);
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void scheduleFollowsThePollIntervalOffHoursAndTheSevenDayCap() throws Exception {
        Prefs prefs = new Prefs(mApp);
        long now = System.currentTimeMillis();
        FeedUpdateService.scheduleUpdate(mApp, true); // never updated: overdue
        assertNear(now + 2 * 60 * 1000, alarms().getNextScheduledAlarm().triggerAtTime);
        prefs.setLastUpdate(now);
        FeedUpdateService.scheduleUpdate(mApp, true);
        assertNear(now + 2000, alarms().getNextScheduledAlarm().triggerAtTime);
        FeedUpdateService.scheduleUpdate(mApp, false); // a day on (brand pollInterval), off hours
        assertOffHours(now + 86400000L, alarms().getNextScheduledAlarm().triggerAtTime);

        Files.writeString(mApp.getFileStreamPath("brand_data.json").toPath(),
                "{\"version\":5,\"brand\":\"fng\",\"zoneid\":\"sprintfng\",\"pollInterval\":2592000000}");
        BrandData.initialize(mApp, false); // a 30-day poll interval counts as 7 days
        FeedUpdateService.scheduleUpdate(mApp, false);
        assertOffHours(now + 7 * 86400000L, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void lowBatterySkipsTheScheduledRunButNotTheManualOne() throws Exception {
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        run(new Intent(mApp, FeedUpdateService.class)); // as the alarm starts it
        assertEquals(0, mServer.getRequests().size());
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 3600000);
        FeedUpdateService.startUpdateService(mApp, true);
        run(nextService());
        assertEquals(1, mServer.getRequests().size());
    }

    @Test
    public void reportRowsGoOutWithTheNextRequestAndAreClearedOnceAccepted() throws Exception {
        ReportingDB.insert(mApp, new ReportItem(2, "click", 1000L, "ls_games", "tile", 3));
        waitFor(() -> ReportingDBContentProvider.getReportItems(mApp).size() == 1);
        File doc = new File(mDoc.getPath() + ".away");
        assertTrue(mDoc.renameTo(doc)); // the server answers 404
        update();
        assertEquals(1, mServer.getReports().size());
        String report = mServer.getReports().get(0);
        assertTrue(report, report.startsWith("<promo ") && report.endsWith(">tile</promo>")
                && report.contains(" id=\"ls_games\"") && report.contains(" slot=\"3\""));
        assertEquals(1, ReportingDBContentProvider.getReportItems(mApp).size());

        assertTrue(doc.renameTo(mDoc));
        update();
        assertEquals(2, mServer.getReports().size());
        assertTrue(mServer.getRequests().get(1).contains("<version tag=\"content\" value=\"0\" />"));
        assertEquals(1, ReportingDBContentProvider.getReportItems(mApp).size()); // "notification received"
        assertEquals(3, ReportingDBContentProvider.getReportItems(mApp).get(0).getType());

        // a tap made between a request's reading and its clearing waits for the next request
        ReportingDB.insert(mApp, new ReportItem(2, "click", 1000L, "ls_music", "tile", 1));
        waitFor(() -> ReportingDBContentProvider.getReportItems(mApp).size() == 2);
        ReportingDB reporting = new ReportingDB(mApp);
        List<ReportItem> read = reporting.getReportItems();
        ReportingDB.insert(mApp, new ReportItem(2, "click", 2000L, "ls_games", "tile", 2));
        waitFor(() -> ReportingDBContentProvider.getReportItems(mApp).size() == 3);
        reporting.clearReportItems(read.get(read.size() - 1));
        reporting.close();
        assertEquals(1, ReportingDBContentProvider.getReportItems(mApp).size());
        assertEquals("ls_games", ReportingDBContentProvider.getReportItems(mApp).get(0).getId());
    }

    @Test
    public void dataLoaderItemsBringNewerBrandAndCarrierData() throws Exception {
        // the settings for a test server: https turned into http, test content asked for
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("useHttpForFeed", true)
                .putBoolean("testContent", true).putString("baseUrl", mServer.getBaseUrl().replace("http:", "https:") + "/feed").commit();
        update();
        assertEquals(2, BrandData.instance().getVersion());
        assertEquals(43200000L, BrandData.instance().getPollInterval(0));
        assertTrue(Files.readString(mApp.getFileStreamPath("carrier_data.json").toPath())
                .contains("fng003"));
        CarrierBrand.initialize(mApp, false);
        assertEquals(2, CarrierBrand.instance().getVersion());
    }

    @Test
    public void imagesOfPreloadAndVisitedPagesAreDownloadedAndUnusedOnesPurged() throws Exception {
        File images = mApp.getDir("imageFiles", 0);
        Files.write(new File(images, "old.png").toPath(), new byte[] {1});
        update();
        assertTrue(new File(images, "live_games.png").isFile()); // funStart preloads
        assertFalse(new File(images, "live_puzzle.png").exists()); // fun_games not visited
        assertFalse(new File(images, "old.png").exists());

        ReportingDBContentProvider.insertVisitItem(mApp, new ClickItem("fun_games", System.currentTimeMillis()));
        waitFor(() -> ReportingDBContentProvider.getClickPages(mApp).containsKey("fun_games"));
        update(); // same content version: only the missing images are fetched
        assertTrue(new File(images, "live_puzzle.png").isFile());
    }

    @Test
    public void aFailedUpdateKeepsTheContentTellsTheListenersAndToastsWhenManual() throws Exception {
        update();
        String good = Files.readString(mDoc.toPath());
        Runnable[] faults = {
            () -> mServer.stop(),
            () -> mDoc.delete(), // HTTP 404
            () -> write(mDoc, good.replace("</feed>", "")), // bad XML
        };
        for (Runnable fault : faults) {
            fault.run();
            mHeard.clear();
            ShadowToast.reset();
            update();
            assertEquals("live-1", CoreZone.getContent().getVersion());
            assertEquals(3, CoreZone.getContent().getPage("funStart").getItems().size());
            assertEquals(List.of("failed"), mHeard);
            assertEquals(mApp.getString(R.string.content_update_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFeedAboveTheAppVersionStoresTheUpgradePathOnly() throws Exception {
        write(mDoc, Files.readString(mDoc.toPath()).replace("<feed>",
                "<feed minVersion=\"999999\" versionUrl=\"http://127.0.0.1:8089/apk/fng.apk\">"));
        update();
        assertEquals(mServer.getBaseUrl() + "/apk/fng.apk", new Prefs(mApp).getLatestVersionPath());
        assertEquals("builtin-1", CoreZone.getContent().getVersion());
    }

    @Test
    public void clearingTheContentDbEmptiesIt() throws Exception {
        update();
        assertEquals("live-1", new ContentDB(mApp).loadFragment("content"));
        new Zones().clearData(mApp); // as CarrierZone does on a new reseller id
        mServer.stop();
        run(nextService());
        assertNull(new ContentDB(mApp).loadFragment("content"));
        assertEquals("builtin-1", CoreZone.getContent().getVersion());
    }

    @Test
    public void bootAndAnInstalledPackReschedule() {
        for (Intent broadcast : new Intent[] {
                new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(mApp, BootCompleteReceiver.class),
                new Intent(PackBroadcastReceiver.ACTION_PACK_INSTALLED).setClass(mApp, PackBroadcastReceiver.class)
                        .putExtra(PackBroadcastReceiver.EXTRA_PACK_ID, "sprintfng")}) {
            mApp.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            assertEquals(FeedUpdateService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void theSameVersionSkipsTheContentAndTheSameServiceRunsAgain() throws Exception {
        IntentServiceController<FeedUpdateService> service = Robolectric.buildIntentService(FeedUpdateService.class).create();
        FeedUpdateService.startUpdateService(mApp, true);
        Intent intent = nextService();
        handle(service, intent, 1);
        handle(service, intent, 2);
        assertTrue(mServer.getRequests().get(1).contains("<version tag=\"content\" value=\"live-1\" />"));
        assertEquals(3, CoreZone.getContent().getPage("funStart").getItems().size());
        assertEquals(List.of("updated", "updated"), mHeard);
    }

    @Test
    public void contentWithoutAFunStartPageRollsBack() throws Exception {
        write(mDoc, Files.readString(mDoc.toPath()).replace("\"funStart\"", "\"start\""));
        update();
        assertEquals(List.of("failed"), mHeard);
        assertNull(new ContentDB(mApp).loadFragment("content"));
        assertEquals("builtin-1", CoreZone.getContent().getVersion());
    }

    private void startServer() throws Exception {
        mServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("baseUrl", mServer.getBaseUrl() + "/feed").commit();
    }

    private void battery(int level, int status) {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private void update() throws Exception {
        FeedUpdateService.startUpdateService(mApp, true);
        run(nextService());
    }

    private Intent nextService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    private void run(Intent intent) throws Exception {
        handle(Robolectric.buildIntentService(FeedUpdateService.class).create(), intent, 1);
    }

    /** Starts the intent on the service and waits until its worker is done and the results were posted. */
    private void handle(IntentServiceController<FeedUpdateService> service, Intent intent, int startId) throws Exception {
        service.get().onStartCommand(intent, 0, startId);
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == startId);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 5000);
    }

    private static void assertOffHours(long earliest, long at) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(at);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        assertTrue(at >= earliest - 5000 && at < earliest + 86400000L && (hour >= 21 || hour < 7));
    }

    private static void write(File file, String text) {
        try {
            Files.writeString(file.toPath(), text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String texts(ActivityController<? extends Activity> page) {
        StringBuilder out = new StringBuilder();
        collect(page.get().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('|').append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
