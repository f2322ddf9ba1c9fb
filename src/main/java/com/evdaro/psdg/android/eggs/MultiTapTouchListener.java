package com.evdaro.psdg.android.eggs;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listens for one finger touches of the screen to meet a predetermined pattern.
 * 
 *
 */
public class MultiTapTouchListener implements View.OnTouchListener {

    private int mTapStage = 0;
    private int mYBarrier = 0;

    private Activity mActivity;
    private Runnable mTarget;

    private DisplayMetrics mMetrics;
    private int[] mBuckets;

    public MultiTapTouchListener(int maxBuckets, Activity activity, Runnable target, int yBarrier) {
        mYBarrier = yBarrier;

        mActivity = activity;
        mTarget = target;

        // Determine the geometry of the device screen
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // Make a set of X value buckets for the width of the screen
        mBuckets = new int[maxBuckets];
        // Integer division: e.g. a 1080 pixel wide screen with 4 buckets gives bounds 270, 540,
        // 810, 1080; leftover pixels past the last bound fall into an extra index equal to
        // maxBuckets.
        int bucketValue = mMetrics.widthPixels / maxBuckets;
        for (int x = 0; x < maxBuckets; x++) {
            mBuckets[x] = ((x + 1) * bucketValue);
        }
    }

    public MultiTapTouchListener(int maxBuckets, Activity activity, Runnable target) {
        // The default barrier of 90 limits the pattern to taps whose Y is below 90 pixels from the
        // top of the view.
        this(maxBuckets, activity, target, 90);
    }

    public void clear() {
        mTapStage = 0;
    }

    /**
     * Set the target that will be executed when the easter egg is found.
     * 
     * @param newTarget
     *            Runnable to be executed for the easter egg.
     */
    void setTarget(Runnable newTarget) {
        mTarget = newTarget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (event.getY() < mYBarrier) {

                int bucket = 0;
                int xEventValue = (int) event.getX();

                // Find out which bucket this event's X-Value belongs to
                for (int x = 0; x < mBuckets.length; x++) {
                    if (xEventValue < mBuckets[x]) {
                        break;
                    }
                    // Bucket ends as the number of bounds the X value is at or past, so it runs
                    // from 0 to the bucket count.
                    bucket = x + 1;
                }

                // Compare the bucket to the current tap stage
                if (bucket == mTapStage) {
                    // Advance the tap stage
                    mTapStage++;
                } else if (bucket != (mTapStage - 1)) {
                    // Reset the tap stage
                    mTapStage = 0;
                }

                // If the down count has gone past maximum buckets, we'll
                // execute the target action and reset the stage.
                if (mTapStage == mBuckets.length) {
                    // Reset comes before running the target so the pattern starts over even if the
                    // target throws.
                    mTapStage = 0;
                    mTarget.run();
                }
            } else {
                // If an area not in barrier was tapped, reset the stage
                mTapStage = 0;
            }
        }

        // Never consumes the event, so other touch handling on the view still runs.
        return false;
    }

}
