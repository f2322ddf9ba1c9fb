/*
 * Shows a title and message passed as intent extras in a dialog-style activity that only its
 * button can close, and records one screen view for it with the app's analytics tracker. The title
 * also names the tracked screen, with a fixed fallback when none is given.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.log4j.Logger;

public class GenericDialogActivity extends Activity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private final Logger log = Logger.getLogger(GenericDialogActivity.class);

    public static final String ACTION_MAIN = "com.evdaro.zone.lib.core.GenericDialogActivity.ACTION_MAIN";

    TextView mTxt1;
    TextView mTxt2;
    Button mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        log.debug("onCreate " + getIntent().getAction());

        setContentView(R.layout.generic_dialog_activity);

        String title = getIntent().getStringExtra(GenericDialogActivity.EXTRA_TITLE);
        mTxt1 = (TextView) findViewById(R.id.title);
        mTxt1.setText(title);
        // A missing or empty title extra skips making the view visible; a null extra sets empty
        // text, so it takes the else branch, where the screen name falls back to a fixed label.
        if (mTxt1.getText().length() > 0) {
            mTxt1.setVisibility(View.VISIBLE);
        } else {
            title = "Generic Dialog";
        }

        mTxt2 = (TextView) findViewById(R.id.message);
        String message = getIntent().getStringExtra(GenericDialogActivity.EXTRA_MESSAGE);
        mTxt2.setText(message);

        mBtn = (Button) findViewById(R.id.button1);
        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ZoneApplication application = (ZoneApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        // The screen name is "Screen~" plus the title, for example "Screen~Generic Dialog" when no
        // title was passed; custom dimension 1 carries the zone id string.
        tracker.setScreenName("Screen~" + title);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, getString(R.string.zone_id)).build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is only logged; the title and message on screen stay those from the first
        // launch.
        super.onNewIntent(intent);

        log.debug("onNewIntent " + intent.getAction());
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

}
