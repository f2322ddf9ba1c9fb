package com.evdaro.zone.lib.carrier.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.evdaro.psdg.android.commons.util.FileDownloadUtil;
import com.evdaro.stub.StandInServer;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.Prefs;
import com.evdaro.zone.lib.core.LaunchFunAndGames;
import com.evdaro.zone.lib.installer.RecordingInstaller;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class InstallPackageServiceTest {

    private static final String ACTION_COMPLETE_UPDATE = "com.evdaro.zone.lib.carrier.installer.InstallPackageService.ACTION_COMPLETE_UPDATE";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final StandInServer mServer = new StandInServer(new File("stubs/server/data"));
    private RecordingInstaller mInstaller;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        mServer.start(0);
        // The carrier data of the feed: its apk.url names the stand-in
        CarrierBrand.loadFromUrl(mContext, mServer.getBaseUrl() + "/carrier_data.json", 2);
        mInstaller = new RecordingInstaller(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private InstallPackageService start(Intent intent) {
        return Robolectric.buildService(InstallPackageService.class, intent).create().startCommand(0, 1).get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
        }
    }

    private ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private void assertRetryIn(long interval, long now) {
        long in = nextAlarm().triggerAtTime - now;
        assertTrue("retry in " + in, in > interval - 10 * 60 * 1000 && in <= interval);
    }

    @Test
    public void downloadsTheResellersApkInstallsItAndChecksBackLater() throws Exception {
        InstallPackageService service = start(new Intent(mContext, InstallPackageService.class));
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(1, mInstaller.mUris.size());
        File apk = new File(mInstaller.mUris.get(0).getPath());
        assertEquals("." + (mServer.getBaseUrl() + "/apk/fng001/fng.apk").hashCode(), apk.getName());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/fng001/fng.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        Intent check = shadowOf(nextAlarm().operation).getSavedIntent();
        assertEquals(ACTION_COMPLETE_UPDATE, check.getAction());
        assertEquals(105028, check.getIntExtra("EXTRA_VERSION_CODE", -1));
    }

    @Test
    public void aDownloadWithCredentialsOnAFullPhoneLandsInTheAppsOwnExternalFolder() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 0, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(mContext.getExternalFilesDir(null), 1000, 1000, 1000);
        List<String> done = new CopyOnWriteArrayList<>();
        FileDownloadUtil.downloadFile(mContext, mServer.getBaseUrl() + "/apk/fng001/fng.apk", new FileDownloadUtil.StatusListener() {
            @Override public void progressChanged(int progress) {}
            @Override public void downloadFailed(String reason) { done.add("failed: " + reason); }
            @Override public void downloadCompleted(String filePath) { done.add(filePath); }
        }, "user", "secret");
        waitFor(() -> !done.isEmpty());

        File apk = new File(done.get(0));
        assertEquals(mContext.getExternalFilesDir(null), apk.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/fng001/fng.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aFailedDownloadIsRetriedAfterAWeek() throws Exception {
        new Prefs(mContext).setResellerId("fng002");
        InstallPackageService service = start(new Intent(mContext, InstallPackageService.class));
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertTrue(mInstaller.mUris.isEmpty());
        assertRetryIn(7 * DAY, System.currentTimeMillis());
        assertNull(shadowOf(nextAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    @Config(instrumentedPackages = "com.evdaro.zone.lib.carrier.service") // its clock is the system clock
    public void withoutANetworkItWaitsHalfAMinuteAndRetriesNextDay() throws Exception {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        InstallPackageService service = start(new Intent(mContext, InstallPackageService.class));
        // The half minute passes on the system clock, which only moves when told
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            return shadowOf(service).isStoppedBySelf();
        });

        assertTrue(mInstaller.mUris.isEmpty());
        assertRetryIn(DAY, ShadowSystem.currentTimeMillis());
    }

    @Test
    public void anEnabledZoneDownloadsNothing() throws Exception {
        new Prefs(mContext).setEnabled(true);
        InstallPackageService service = start(new Intent(mContext, InstallPackageService.class));
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertTrue(mInstaller.mUris.isEmpty());
        assertNull(nextAlarm());
    }

    @Test
    public void anUpdatedZoneIsUnhidden() throws Exception {
        PackageManager pm = mContext.getPackageManager();
        ComponentName launcher = new ComponentName(mContext, LaunchFunAndGames.class);
        pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        start(new Intent(mContext, InstallPackageService.class).setAction(ACTION_COMPLETE_UPDATE)
                .putExtra("EXTRA_VERSION_CODE", 105027));
        waitFor(() -> new Prefs(mContext).isEnabled(false));

        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
        for (ComponentInfo[] infos : new ComponentInfo[][] {pi.activities, pi.receivers, pi.services}) {
            for (ComponentInfo ci : infos) {
                assertEquals(ci.name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        pm.getComponentEnabledSetting(new ComponentName(ci.packageName, ci.name)));
            }
        }
    }
}
