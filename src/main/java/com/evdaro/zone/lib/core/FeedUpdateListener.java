package com.evdaro.zone.lib.core;

/**
 * Receives the outcome of a feed update.
 */
public interface FeedUpdateListener
{
    /**
     * Called when an update ends, with its success and an error code.
     */
    void onFeedUpdate(boolean success, int errorCode);

    /**
     * called when some type of error is encountered during update
     * 
     * @param critical - whether the error is critical
     * @param errorCode - the error code
     * @param message - the error message
     */
    boolean onFeedUpdateError(boolean critical, int errorCode, String message);
}
