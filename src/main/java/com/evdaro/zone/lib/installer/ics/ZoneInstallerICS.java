/*
 * Installs a package through PackageManager's hidden installPackage method, reached by reflection,
 * then blocks until an observer reports the result code. initialize or initializeDebug must be
 * called once to register the instance. In the debug variant, if the call is refused with a
 * SecurityException, the install counts as a success when the package is already present.
 */
package com.evdaro.zone.lib.installer.ics;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.evdaro.zone.lib.installer.ZoneInstaller;

import java.lang.reflect.InvocationTargetException;

public class ZoneInstallerICS extends ZoneInstaller {

    private final boolean mIsDebug;

    public static void initialize(Context context) {
        setInstance(new ZoneInstallerICS(context, false));
    }

    public static void initializeDebug(Context context) {
        setInstance(new ZoneInstallerICS(context, true));
    }

    protected ZoneInstallerICS(Context context, boolean debug) {
        super(context);
        mIsDebug = debug;
    }

    @Override
    protected boolean installPackageImpl(Uri packageUri, boolean replaceExisting, String packageName) {
        final InstallObserver observer = new InstallObserver();
        final PackageManager pm = getApplicationContext().getPackageManager();
        boolean result = false;

        // With replaceExisting false the flag word is 0, so no replacement is requested.
        int flags = replaceExisting ? PackageManager.INSTALL_REPLACE_EXISTING : 0;

        try {
            try {
                // Hidden platform call, reached by reflection; platforms without it fail the install
                PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class)
                        .invoke(pm, packageUri, observer, flags, packageName);
            } catch (InvocationTargetException e) {
                // Unwraps the exception raised inside installPackage so a SecurityException
                // reaches the outer handler; a cause that is not a RuntimeException fails this
                // cast instead.
                throw (RuntimeException) e.getCause();
            } catch (ReflectiveOperationException e) {
                // The method is absent or inaccessible here, so the install is reported as failed
                // (false).
                return result;
            }
        } catch (SecurityException e) {
            if (mIsDebug) {
                // In debug builds, treat an already present package as installed
                try {
                    // Throws when the package is not installed, which the catch turns into false.
                    pm.getPackageInfo(packageName, 0);
                    return true;
                } catch (Throwable t) {
                    return result;
                }
            } else {
                // Outside debug mode the permission failure propagates to the caller.
                throw e;
            }
        }

        // Checking the code under the observer's lock before waiting keeps a notify sent before
        // this thread reaches wait from being missed; wait releases the lock so packageInstalled
        // can enter.
        synchronized(observer) {
            if (observer.getReturnCode() == null) {
                try {
                    // Waits with no timeout; an interrupt is swallowed and the code may still be
                    // null, which yields false.
                    observer.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        Integer returnCode = observer.getReturnCode();
        if (returnCode != null) {
            // Only INSTALL_SUCCEEDED maps to true; every other code leaves result false.
            switch (returnCode) {
                case PackageManager.INSTALL_SUCCEEDED:
                    result = true;
                    break;
            }
        }

        return result;
    }


    /**
     * Binder callback that receives the install result; its monitor is the lock installPackageImpl
     * waits on.
     */
    public class InstallObserver extends IPackageInstallObserver.Stub {

        /**
         * Null until packageInstalled runs, meaning no result has arrived yet.
         */
        private Integer mReturnCode = null;

        public Integer getReturnCode() {
            return mReturnCode;
        }

        @Override
        public void packageInstalled(String packageName, int returnCode) throws RemoteException {
            // Stores the code and wakes every waiter under the same lock the installer checks.
            synchronized(this) {
                mReturnCode = returnCode;
                notifyAll();
            }
        }
    }
}
