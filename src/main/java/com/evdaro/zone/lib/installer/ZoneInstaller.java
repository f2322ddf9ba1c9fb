/*
 * Keeps one process-wide installer, which a subclass registers once through setInstance; a second
 * registration throws. The static installPackage forwards to that instance's installPackageImpl
 * and throws a RuntimeException if nothing was registered. Each instance stores the application
 * context taken from the context passed to its constructor, for subclasses to reach platform
 * services.
 */
package com.evdaro.zone.lib.installer;

import android.content.Context;
import android.net.Uri;

public abstract class ZoneInstaller {

    private static ZoneInstaller sInstance = null;

    protected static void setInstance(ZoneInstaller instance) {
        if (sInstance != null) {
            throw new RuntimeException("ZoneInstaller instance already initialized");
        }
        sInstance = instance;
    }

    public static boolean initialized() {
        return sInstance != null;
    }

    public static boolean installPackage(Uri packageUri, boolean replaceExisting, String packageName) {
        if (sInstance == null) {
            throw new RuntimeException("Null ZoneInstaller");
        }
        return sInstance.installPackageImpl(packageUri, replaceExisting, packageName);
    }


    private final Context mApplicationContext;

    protected ZoneInstaller(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    protected abstract boolean installPackageImpl(Uri packageUri,
            boolean replaceExisting, String packageName);
}
