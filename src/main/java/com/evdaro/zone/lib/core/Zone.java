/*
 * Callbacks a zone implementation provides, each given a Context; onBoot also receives an Intent
 * and exportData a target File.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public interface Zone
{
    void onCreate(Context context);
    void onBoot(Context context, Intent intent);
    void onLaunch(Context context);
    void clearData(Context context);
    void exportData(Context context, File diagFile);
}
