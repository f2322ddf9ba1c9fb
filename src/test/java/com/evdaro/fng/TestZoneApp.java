package com.evdaro.fng;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evdaro.psdg.android.commons.CommandActivity;
import com.evdaro.zone.ZoneApp;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.ZoneParser;
import com.evdaro.zone.lib.core.Zones;
import com.evdaro.zone.lib.installer.ZoneInstaller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's own ZoneApp, with the statics that a device sets once per process cleared first:
 * Robolectric creates a new Application for each test in the same JVM.
 */
public class TestZoneApp extends ZoneApp {

  /**
   * Statics are reset before super.onCreate() so it registers into empty collections, as in a
   * fresh process.
   */
  @Override
  public void onCreate() {
    set(ZoneInstaller.class, "sInstance", null);
    set(Zones.class, "mZones", new ArrayList<>());
    set(CommandActivity.class, "sCommandHandlersByName", new HashMap<>());
    set(PageItemFactory.class, "mFactoryByType", new HashMap<>());
    set(ZoneParser.class, "sContentParsers", new HashMap<>());
    set(ZoneParser.class, "sContentParserOrder", new ArrayList<>());
    set(com.evdaro.zone.lib.core.CoreZone.class, "sContent", null);
    set(com.evdaro.zone.lib.core.CoreZone.class, "sUpdateRequested", false);
    set(com.evdaro.zone.lib.core.FeedUpdateService.class, "sUpdateRegistrations", new java.util.HashSet<>());
    set(com.evdaro.zone.lib.entertainment.util.DiscSQLHelper.class, "mySQLHelper", null);
    set(com.evdaro.zone.lib.core.util.NetworkUtil.class, "mConnectivityManager", null);
    set(com.evdaro.zone.lib.core.PhoneUtil.class, "mTelephonyManager", null);
    set(com.evdaro.zone.lib.core.FunZoneCachedPage.class, "thisInstance", null);
    // Must come after the resets and before the providers below are created.
    super.onCreate();
    // a device creates the app's providers at process start; Robolectric on first use
    try {
      // Providers are created only after the app has set itself up, so they find it ready.
      for (ProviderInfo provider : getPackageManager()
          .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
        getContentResolver().acquireContentProviderClient(provider.authority).close();
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * For static fields only. A missing field or denied access becomes IllegalStateException, so a
   * renamed field stops the run at once.
   */
  public static void set(Class<?> cls, String name, Object value) {
    try {
      Field field = cls.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
