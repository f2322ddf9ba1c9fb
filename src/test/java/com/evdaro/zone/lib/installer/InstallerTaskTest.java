package com.evdaro.zone.lib.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.evdaro.stub.StandInServer;
import com.evdaro.zone.lib.installer.InstallStatus.Stage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InstallerTaskTest {

    /**
     * The same file the server gives at /apk/fng001/fng.apk, because the server root is
     * stubs/server/data.
     */
    private static final File APK = new File("stubs/server/data/apk/fng001/fng.apk");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final StandInServer mServer = new StandInServer(new File("stubs/server/data"));
    private final List<InstallStatus> mStatus = new ArrayList<>();
    private RecordingInstaller mInstaller;

    @Before
    public void setUp() throws Exception {
        // Registers 1000 total, free and available blocks for the data directory, which StatFs
        // then reports for it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        mServer.start(0);
        mInstaller = new RecordingInstaller(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private Stage install(String path) throws InterruptedException {
        new InstallerTask(mContext, mStatus::add, "com.evdaro.fng", mServer.getBaseUrl() + path).execute();
        // Gives up after 20 s (20,000,000,000 ns), checking every 20 ms.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Stage last = mStatus.isEmpty() ? null : mStatus.get(mStatus.size() - 1).getStage();
            if (last == Stage.COMPLETE || last == Stage.ERROR) {
                return last;
            }
        }
        fail("timed out");
        return null;
    }

    @Test
    public void downloadsTheBundleWithProgressAndInstallsIt() throws Exception {
        assertEquals(Stage.COMPLETE, install("/apk/fng001/fng.apk"));

        // The last three statuses are DOWNLOADING, INSTALLING and COMPLETE.
        InstallStatus progress = mStatus.get(mStatus.size() - 3);
        assertEquals(Stage.DOWNLOADING, progress.getStage());
        assertTrue(progress.getProgress() > 0 && progress.getProgressMax() > 0);
        assertEquals(Stage.INSTALLING, mStatus.get(mStatus.size() - 2).getStage());
        // The file given to the installer matches the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(APK.toPath()),
                Files.readAllBytes(new File(mInstaller.mUris.get(0).getPath()).toPath()));
    }

    @Test
    public void aFailedInstallOrDownloadEndsInAnError() throws Exception {
        // Makes the recording installer report a failed install.
        mInstaller.mResult = false;
        assertEquals(Stage.ERROR, install("/apk/fng001/fng.apk"));
        assertEquals(mContext.getString(com.evdaro.zone.lib.core.R.string.bundle_error_install_failed),
                mStatus.get(mStatus.size() - 1).getMessage());

        assertEquals(Stage.ERROR, install("/apk/none/fng.apk"));
        // Still only the first call's URI: a failed download never reaches the installer.
        assertEquals(1, mInstaller.mUris.size());
    }
}
