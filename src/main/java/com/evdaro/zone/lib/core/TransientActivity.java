/*
 * A list page that closes itself when a local broadcast with the transient-activity action
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it listens
 * only while the activity exists. On receipt it calls finish, which logs before finishing.
 */
package com.evdaro.zone.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.log4j.Logger;

public class TransientActivity extends ListPageActivity
{
    public static final String PAGE_TYPE = "transient_list";
    public static final String LOCAL_BROADCAST_EVENT = "transient-activity";
    
    private static Logger sLog = Logger.getLogger(TransientActivity.class);

    /**
     * Any intent matching the filter finishes the activity; its extras are never read.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            sLog.debug("Got LocalBroadcast message");
            finish();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
          new IntentFilter(LOCAL_BROADCAST_EVENT));
    }

    @Override
    public void finish()
    {
        sLog.debug("Transient Activity is Destroyed");
        super.finish();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate. Without it, the broadcast manager would keep a
        // reference to this receiver after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
