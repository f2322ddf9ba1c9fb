package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.core.data.ContentDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void anExportHoldsATimestampTheContentDatabaseAndTheBrandData() throws Exception {
        File dir = new File(mContext.getCacheDir(), "export");
        assertTrue(new File(dir, "CoreZone/old").mkdirs());
        String db = new File(new ContentDB(mContext).getReadableDatabase().getPath()).getName();
        long before = System.currentTimeMillis();

        new Zones().exportData(mContext, dir);

        List<String> stamp = Files.readAllLines(new File(dir, "timestamp.txt").toPath());
        assertEquals(2, stamp.size());
        long time = Long.parseLong(stamp.get(1));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        String[] exported = new File(dir, "CoreZone").list();
        Arrays.sort(exported);
        assertArrayEquals(new String[] {"brand_data.json", db}, exported);
        assertArrayEquals(Files.readAllBytes(mContext.getFileStreamPath("brand_data.json").toPath()),
                Files.readAllBytes(new File(dir, "CoreZone/brand_data.json").toPath()));
    }

    @Test
    public void clearingTheDataReloadsTheBundledCarrierDataAndEmptiesTheFeedContent() throws Exception {
        try (FileOutputStream out = mContext.openFileOutput("carrier_data.json", Context.MODE_PRIVATE)) {
            out.write("{\"version\":5,\"brand\":\"fng\",\"reseller.id\":[\"x\"]}".getBytes("UTF-8"));
        }
        assertEquals(5, CarrierBrand.initialize(mContext, false).getVersion());
        while (shadowOf(mContext).getNextStartedService() != null) {
        }

        new Zones().clearData(mContext);

        assertEquals(1, CarrierBrand.instance().getVersion());
        Intent feed = shadowOf(mContext).getNextStartedService();
        assertEquals(FeedUpdateService.class.getName(), feed.getComponent().getClassName());
        assertTrue(feed.getBooleanExtra("com.evdaro.extra.CLEAR_DB", false));
    }

    @Test
    public void clearingTheApplicationDataAsksTheSystem() {
        ZoneApplication.clearApplicationData(mContext);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
