package com.evdaro.zone.lib.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final ShadowConnectivityManager mNet = shadowOf((ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));

    @Test
    public void tellsWhichNetworkIsConnected() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        mNet.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        mNet.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        mNet.setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtil.isNetworkConnected());
        assertTrue(NetworkUtil.isWifiConnected());
        assertFalse(NetworkUtil.hasMobileDataConnection());

        mNet.setActiveNetworkInfo(null);
        mNet.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(NetworkUtil.isNetworkConnected());
        assertFalse(NetworkUtil.isWifiConnected());
    }
}
