package com.evdaro.zone.lib.installer;

import android.content.Context;
import android.net.Uri;

import com.evdaro.fng.TestZoneApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Takes the place of the platform installer: records the packages it is asked to install. */
public class RecordingInstaller extends ZoneInstaller {
    public final List<Uri> mUris = new CopyOnWriteArrayList<>();
    public boolean mResult = true;

    public RecordingInstaller(Context context) {
        super(context);
        TestZoneApp.set(ZoneInstaller.class, "sInstance", null);
        setInstance(this);
    }

    @Override
    protected boolean installPackageImpl(Uri packageUri, boolean replaceExisting, String packageName) {
        mUris.add(packageUri);
        return mResult;
    }
}
