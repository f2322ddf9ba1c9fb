/*
 * Holds the process-wide application context and preference wrapper, which onCreate sets up, and
 * offers static helpers that callers use with any Context. onCreate stores the context, creates
 * Prefs, initializes the auxiliary content provider and registers one PrefsCommandHandler for
 * three preference commands. unhideZone re-enables every activity, receiver and service of the
 * package when the stored flag or the LaunchFunAndGames component state shows Zone as hidden, then
 * records the flag. The data helpers delete files under the app's data directory:
 * clearApplicationData wipes user data, while initializeApplicationData keeps lib, shared_prefs
 * and two database files. getDefaultTracker builds the analytics tracker once and reapplies its
 * settings on every call.
 */
package com.evdaro.zone.lib.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.psdg.android.commons.CommandActivity;
import com.evdaro.psdg.android.commons.PrefsCommandHandler;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProvider;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The base application object. Keeps track of an application wide context
 */
public class ZoneApplication extends Application {
    private static Logger log = Logger.getLogger(ZoneApplication.class);

    /**
     * Set only in onCreate, so getContext returns null until the application object has been
     * created.
     */
    private static Context sApplicationContext = null;
    /**
     * Null until onCreate runs; until then isEnabled returns its default and setEnabled does
     * nothing.
     */
    private static Prefs sPrefs = null;

    public static boolean isEnabled(boolean defVal) {
        boolean enabled = defVal;

        if (sPrefs != null) {
            enabled = sPrefs.isEnabled(defVal);
        }

        return enabled;
    }

    private static void setEnabled(boolean enabled) {
        // Reading with the opposite value as default means a missing stored value never equals the
        // requested one, so the write happens when the value differs or is absent. For example,
        // setEnabled(true) with nothing stored reads isEnabled(false), gets false and writes true.
        if (sPrefs != null
                && sPrefs.isEnabled(!enabled) != enabled) {
            sPrefs.setEnabled(enabled);
        }
    }

    public static void unhideZone(Context c) {
        try {
            // Defaults to false, so with no stored flag Zone is treated as hidden and its
            // components are re-enabled.
            boolean enabled = ZoneApplication.isEnabled(false);
            PackageManager pm = c.getPackageManager();

            if (enabled) {
                ComponentName cn = new ComponentName(c, LaunchFunAndGames.class);
                // Even with the flag set, an explicitly disabled launcher component counts as
                // hidden; the default state counts as enabled.
                enabled = pm.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }

            log.debug("unhideZone, enabled=" + enabled);

            if (!enabled) {
                ArrayList<ComponentName> cns = getComponents(c, pm);

                for(ComponentName cn : cns) {
                    log.info("Unhiding Zone by enabling " + cn.toString());
                    // DONT_KILL_APP keeps the running process alive while component states change.
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

                // The flag is recorded only after every component has been enabled; an exception
                // before this point leaves it unchanged.
                setEnabled(true);
            }
        }
        catch (Throwable t) {
            // Any failure, including the package lookup, is logged and swallowed.
            log.error("Error unhiding Zone: ",t);
        }
    }

    private static ArrayList<ComponentName> getComponents(Context c, PackageManager pm) throws PackageManager.NameNotFoundException {
        ArrayList<ComponentName> componentNames = new ArrayList<>();
        // GET_DISABLED_COMPONENTS is needed so components that are already disabled appear in the
        // list and get re-enabled.
        PackageInfo pi = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES |
                PackageManager.GET_RECEIVERS |
                PackageManager.GET_SERVICES |
                PackageManager.GET_DISABLED_COMPONENTS);

        for(ActivityInfo ai : pi.activities) {
            ComponentName componentName = new ComponentName(ai.packageName, ai.name);
            componentNames.add(componentName);
        }

        for(ActivityInfo ai : pi.receivers) {
            ComponentName componentName = new ComponentName(ai.packageName, ai.name);
            componentNames.add(componentName);
        }

        for(ServiceInfo si : pi.services) {
            ComponentName componentName = new ComponentName(si.packageName, si.name);
            componentNames.add(componentName);
        }

        return componentNames;
    }

    /**
     * @return
     *  The current application context instance
     */
    public static Context getContext() {
        return sApplicationContext;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        sApplicationContext = getApplicationContext();

        //sets the Context for the shared preferences
        sPrefs = new Prefs(sApplicationContext);
        super.onCreate();
        // The provider gets the application context, not an activity, so it can outlive any
        // screen.
        AuxillaryContentDBProvider.initialize(sApplicationContext);
        // A single handler instance serves all three preference commands.
        PrefsCommandHandler prefsCommandHandler = new PrefsCommandHandler();
        CommandActivity.addCommandHandler("com.evdaro.psdg.SET_PREF", prefsCommandHandler, this);
        CommandActivity.addCommandHandler("com.evdaro.psdg.REMOVE_PREF", prefsCommandHandler, this);
        CommandActivity.addCommandHandler("com.evdaro.psdg.CLEAR_PREFS", prefsCommandHandler, this);
    }

    /**
     * Clears the application user data. On releases before KitKat, deletes all of the
     * directories under "/data/data/app package_name" except "lib"
     * @param context
     */
    public static void clearApplicationData(Context context) {
        log.debug("################################## ZoneApplication.clearApplicationData() ##################################");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // From KitKat on, the system clears all user data at once instead of the manual walk
            // below.
            am.clearApplicationUserData();
        }
        else {
            File cache = context.getCacheDir();
            // The cache directory's parent is taken as the app's data directory.
            File appDir = new File(cache.getParent());
            log.debug("**************** cache=" + cache + ", appDir=" + appDir + " *******************");

            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        File f = new File(appDir, s);
                        if (deleteDir(f)) {
                            log.info("**************** File " + f + " DELETED *******************");
                        } else {
                            log.info("**************** File " + f + " NOT DELETED *******************");
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes depth-first and returns false as soon as one child fails, leaving later siblings in
     * place. A directory ending in "/cache" has its contents removed but is kept and reports
     * false, so any directory containing it also stops and is not deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteDir(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
            // A "cache" directory is emptied but kept
            if (dir.toString().endsWith("/cache"))
                return false;
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Deletes all of the directories under "/data/data/app package_name" except "shared_prefs" and "lib"
     * @param context
     */
    public static void initializeApplicationData(Context context){
        log.debug("############################### ZoneApplication.initializeApplicationData() ###############################");

        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        log.debug("**************** cache=" + cache + ", appDir=" + appDir + " *******************");
        if(appDir.exists()) {
            String[] children = appDir.list();
            for(String s : children) {
                // lib and shared_prefs are skipped only at the top level, so preferences survive
                // re-initialization.
                if(!s.equals("lib") && !s.equals("shared_prefs")){
                    File f = new File(appDir, s);
                    if(deleteDirOnInitialize(f)){
                        log.info("**************** File " + f + " DELETED *******************");
                    }
                }
            }
        }
    }

    /**
     * Deletes all files except those under "cache" or "reporting.db" or "zone_aux.db".
     * @param dir  The file to delete.
     * @return  false if the method does not delete anything else true.
     */
    public static boolean deleteDirOnInitialize(File dir){
        // Unlike deleteDir, child results are ignored, so every child is tried. The result is true
        // only when this file or directory itself was removed; a kept database returns false, and
        // so does a directory still holding one.
        if (dir!=null && dir.isDirectory())
        {
            String[] children = dir.list();
            for(String s : children) {
                // Children are removed the same way, so the database names are also kept when
                // they sit in a subdirectory; a kept child leaves its directory in place.
                deleteDirOnInitialize(new File(dir, s));
            }
        }

        // Matching is by name alone, so these databases are kept at any depth.
        if(dir.getName().equals("reporting.db") ||  dir.getName().equals("zone_aux.db") ){
            //the databases are kept
        } else {
            return dir.delete();
        }

        return false;
    }

    private  Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The tracker is created once per application object; synchronized stops concurrent first
        // calls from creating two.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(false);
        mTracker.setReferrer(getString(R.string.zone_id));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read on every call, so a changed opt-out preference takes effect on the next call; unset
        // means not opted out.
        boolean isOptedOut = preferences.getBoolean(getString(R.string.analytics_preferences_key), false);
        GoogleAnalytics.getInstance(this).setAppOptOut(isOptedOut);

        return mTracker;
    }

}
