package com.evdaro.productsolutions.common.developer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Holds a debug flag for the whole process.
 */
public class DeveloperUtils {

  /**
   * Stays false until initialize() has run.
   */
  private static boolean debugEnabled = false;

  private DeveloperUtils() {

  }

  public static void initialize(Context ctx) {
    PackageManager pm = ctx.getPackageManager();
    try {
      ApplicationInfo appinfo =
          pm.getApplicationInfo(ctx.getPackageName(), 0);
      debugEnabled =
          (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)
              != 0;
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }
}
