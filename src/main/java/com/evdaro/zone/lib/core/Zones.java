/*
 * Composite Zone that passes each lifecycle and data call on to every registered Zone in the order
 * added. The list is static, so all Zones instances share the same registrations and addZone on
 * any instance affects all of them.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;

import com.evdaro.psdg.android.commons.Util;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A class that manages the list of services Zone message are disseminated to.
 * Also takes care of dispatching lifecycle onCreate, onBoot and onLaunch events.
 */
public class Zones implements Zone {
    private final Logger log = Logger.getLogger(Zones.class);

    /**
     * Duplicates are allowed; a Zone added twice receives each call twice.
     */
    private static ArrayList<Zone> mZones = new ArrayList<>();

    public Zones() {
        super();
    }

    public void addZone(Zone zone) {
        mZones.add(zone);
    }

    /**
     * Returns the live shared list, so later additions show through.
     */
    public Iterable<Zone> getZones() {
        return mZones;
    }

    @Override
    public void onBoot(Context context, Intent intent) {
        // Unlike exportData and clearData, the lifecycle calls have no catch, so an exception from
        // one zone skips the rest and propagates to the caller.
        for(Zone zone : mZones) {
            zone.onBoot(context, intent);
        }
    }

    @Override
    public void onCreate(Context context) {
        for(Zone zone : mZones) {
            zone.onCreate(context);
        }
    }

    @Override
    public void onLaunch(Context context) {
        for(Zone zone : mZones) {
            zone.onLaunch(context);
        }
    }

    @Override
    public void exportData(Context context, File baseDir) {
        try {
            log.debug("Should delete " + baseDir);

            // The export directory is emptied and recreated so each export starts fresh before any
            // zone writes into it.
            if ( baseDir.exists() ) {
                Util.deleteRecursive(baseDir);
            }

            baseDir.mkdirs();

            File timestampFile = new File(baseDir, "timestamp.txt");
            PrintStream ps = new PrintStream(timestampFile);

            long now = System.currentTimeMillis();
            // timestamp.txt holds a readable date line followed by the same instant in epoch
            // milliseconds.
            ps.println(new Date(now).toString());
            ps.println(now);
            ps.close();

            for(Zone zone : mZones) {
                zone.exportData(context, baseDir);
            }
        } catch(Throwable t) {
            // A failure in any step, including one zone's export, skips the remaining zones and is
            // only logged.
            log.error("Error exporting zone data:"+t);
        }
    }

    @Override
    public void clearData(Context context) {
        try {
            for(Zone zone : mZones) {
                zone.clearData(context);
            }
        } catch(Throwable t) {
            // An exception from one zone stops the remaining zones from clearing their data.
            log.error("Error clearing zone data:"+t);
        }
    }
}
