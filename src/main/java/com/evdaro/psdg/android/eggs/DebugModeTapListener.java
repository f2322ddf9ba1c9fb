/*
 * Counts finger-down touches on a view and, once a configured count is reached, runs a supplied
 * action a single time with toast feedback. onTouch holds all the state: the running count, the
 * countdown toast, and a flag that makes later taps only report that debug mode is already on.
 */
package com.evdaro.psdg.android.eggs;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Listens for a specific number of taps and then enables debugging while
 * providing feedback.
 */
public class DebugModeTapListener implements View.OnTouchListener {

    private static final int NUMBER_OF_TAPS_FOR_TOAST = 3;
    private int mTaps = 0;

    private int mCurrentNumberOfTaps = 0;

    private Toast mToast = null;

    private boolean mEggActivated = false;

    private final Activity mActivity;

    private final Runnable mTarget;

    public DebugModeTapListener(int noOfTaps, Activity act, Runnable target) {
        mActivity = act;
        mTarget = target;
        mTaps = noOfTaps;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (mEggActivated) {
                Toast.makeText(mActivity, "You have already enabled debug mode!", Toast.LENGTH_SHORT).show();
                return false;
            }

            mCurrentNumberOfTaps++;

            Log.d("DEBUG MODE::", "" + mCurrentNumberOfTaps);
            // The countdown shows only from the fourth tap on; with a limit of 7, tap 4 shows 3
            // remaining and tap 7 shows 0. Cancelling the previous toast stops messages from
            // queueing.
            if ((mCurrentNumberOfTaps > NUMBER_OF_TAPS_FOR_TOAST)
                    && (mCurrentNumberOfTaps <= mTaps)) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mActivity,
                        "Number of taps remaining to enable debug mode: "
                                + (mTaps - mCurrentNumberOfTaps),
                        Toast.LENGTH_SHORT);
                mToast.show();

            }

            // This still fires when the limit is 3 or less, just with no countdown. A limit of
            // zero or below is never matched, since the count starts at 1.
            if (mCurrentNumberOfTaps == mTaps) {
                if (mToast != null) {
                    mToast.cancel();
                }
                Toast
                        .makeText(mActivity,
                                "You have enabled debug mode!\nUse it wisely.",
                                Toast.LENGTH_SHORT).show();
                mTarget.run();
                // The flag is set only after the action runs, so an exception thrown from it
                // leaves the flag false.
                mEggActivated = true;
            }

            return true;
        }

        return false;
    }

}
