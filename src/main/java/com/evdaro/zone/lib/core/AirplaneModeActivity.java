/*
 * Decides on each resume what to do about network access. With airplane mode on, it shows a dialog
 * offering to turn it off; with a connection, it finishes at once; otherwise it shows a spinner
 * and rechecks every second until connected or out of attempts. The positive and negative buttons
 * and the dialog's back key set the activity result, and the negative button and back key also
 * finish the activity. A Handler created in onCreate carries the recheck runnable, and onDestroy
 * removes it. Showing the dialog also reports a screen view to the app's analytics tracker.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.style.CustomTypeface;
import com.evdaro.zone.lib.core.util.NetworkUtil;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import org.apache.log4j.Logger;

public class AirplaneModeActivity extends Activity implements ZoneDialogFragment.ZoneDialogListener {

    private static Logger sLog = Logger.getLogger(AirplaneModeActivity.class);

    DialogFragment mDialogFragment = null;
    private static final int NETWORK_CHECK_DELAY = 1000;
    private Handler mHandler;
    /**
     * Counts the rechecks already made; it is not reset in onResume, so the count carries across
     * resumes of one instance.
     */
    private int mAttempts = 0;

    private View mSpinnerView;

    /**
     * GA tracker for app
     *  */
    private Tracker mTracker;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airplane_activity);
        mSpinnerView = findViewById(R.id.veilframe);
        mHandler = new Handler();
        // Get tracker.
        ZoneApplication application = (ZoneApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Android lifecycle method to manage apps resumption by user
     */
    @Override
    protected void onResume() {
        super.onResume();

        final Bundle bundle = getIntent().getExtras();

        if (Util.isAirplaneMode(this)) {
            hideSpinner();

            // A dialog shown at an earlier resume, or restored with a recreated activity, is
            // replaced so that only one shows.
            DialogFragment shown = (DialogFragment) getFragmentManager().findFragmentByTag(null != bundle ? "mydevice_airplane_dialog" : "airplane_dialog");
            if (shown != null) {
                shown.dismiss();
            }

            // Any intent extras bundle selects the mydevice message variant; without extras the
            // general message with the quit label is used. The fragment tag looked up above
            // follows the same choice.
            if (null != bundle) {
                mDialogFragment = ZoneDialogFragment.newInstance(R.string.airplane_title,
                        R.string.mydevice_airplane_message,
                        R.string.button_turn_off_airplane_mode,
                        R.string.button_no,
                        -1,
                        this);

                mDialogFragment.setCancelable(true);
                mDialogFragment.show(getFragmentManager(), "mydevice_airplane_dialog");
                // Running pending transactions makes the show take effect now, so getDialog
                // returns the created dialog and the key listener can be set on it.
                getFragmentManager().executePendingTransactions();
                mDialogFragment.getDialog().setOnKeyListener(mBackFinishListener);
             } else {
                mDialogFragment = ZoneDialogFragment.newInstance(R.string.airplane_title,
                        R.string.airplane_message,
                        R.string.button_turn_off_airplane_mode,
                        -1,
                        R.string.button_quit,
                        this);
                mDialogFragment.setCancelable(true);
                mDialogFragment.show(getFragmentManager(), "airplane_dialog");
                getFragmentManager().executePendingTransactions();
                mDialogFragment.getDialog().setOnKeyListener(mBackFinishListener);
            }

            // Report the screen view to analytics
            sLog.info("Setting screen name: " + this.getString(R.string.airplane_title));
            // The screen name is the title string with a Screen~ prefix, and the zone id string is
            // sent as custom dimension 1 with the hit.
            mTracker.setScreenName("Screen~" + this.getString(R.string.airplane_title));
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(1, this.getString(R.string.zone_id))
                            .build()
            );
        } else if (NetworkUtil.isNetworkConnected()) {
            // Airplane mode is off and a connection exists, so there is nothing to ask and the
            // activity closes.
            finish();
        } else {
            showSpinner();
            // check the network again after a delay
            mHandler.postDelayed(mNetworkCheckRunnable, NETWORK_CHECK_DELAY);
        }

    }

    private final Runnable mNetworkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Each offline run adds one attempt and reposts. Starting from 0, the checks at about
            // 1 to 5 seconds raise mAttempts to 5, and the next check finishes the activity
            // whether or not a connection appeared. A connected check finishes at once.
            if ((mAttempts < 5) && (!NetworkUtil.isNetworkConnected())) {
                mAttempts++;
                mHandler.postDelayed(mNetworkCheckRunnable, NETWORK_CHECK_DELAY);
            } else {
                mHandler.removeCallbacks(mNetworkCheckRunnable);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending recheck stops the runnable from reposting or calling finish after
        // the activity is destroyed.
        mHandler.removeCallbacks(mNetworkCheckRunnable);
        super.onDestroy();
    }

    protected void applyCustomFonts() {
        // The factory builds TextView, Button and dialog title views itself and returns null for
        // other names, which leaves those to normal inflation. An inflater accepts only one
        // factory.
        getLayoutInflater().setFactory(new android.view.LayoutInflater.Factory() {
            @Override
            public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
                if (name.equalsIgnoreCase("TextView") || name.equalsIgnoreCase("Button") || name.equalsIgnoreCase("com.android.internal.Widget.DialogTitle")) {
                    try {
                        final LayoutInflater li = LayoutInflater.from(context);
                        final View view = li.createView(name, null, attrs);
                        // Fonts are applied in a posted runnable, so they are set after createView
                        // has returned the view.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                CustomTypeface.applyFonts(view, context);
                            }
                        });
                        return view;
                    } catch (final InflateException e) {
                    } catch (final Exception e) {
                    }
                }
                // A failure in createView falls through to this null, so the default inflater
                // creates that view without custom fonts.
                return null;
            }
        });
    }

    @Override
    public void onDialogPositiveClick(final DialogInterface dialog) {
        dialog.dismiss();
        // The result starts as RESULT_OK and drops to RESULT_CANCELED only when switching airplane
        // mode off throws. The activity is not finished here.
        int result = RESULT_OK;
        try {
            Util.setAirplaneMode(this, false);
        } catch (final Exception ex) {
            sLog.error("Error setting Airplane Mode: ", ex);
            result = RESULT_CANCELED;
        }
        setResult(result);
    }

    @Override
    public void onDialogNeutralClick(final DialogInterface dialog) {
        // Neutral clicks leave the dialog, the result and the activity unchanged.
        return;
    }

    @Override
    public void onDialogNegativeClick(final DialogInterface dialog) {
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        finish();
    }

    protected final DialogInterface.OnKeyListener mBackFinishListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
            }
            // Returning false lets the dialog also handle the key, so the back press still gets
            // its default processing after finish is requested.
            return false; //pass on to be processed as well
        }
    };

    // helpers
    private void showSpinner() {
        mSpinnerView.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        mSpinnerView.setVisibility(View.GONE);
    }
}
