/*
 * Plays a raw sound resource after a fixed delay on an AsyncTask background thread. It routes
 * audio in communication mode and restores normal mode when playback ends or is cancelled. A
 * shared lock on this object orders the start in doInBackground against cancelOrStop, so a cancel
 * either prevents playback or stops a player that has already started. The owning activity can be
 * swapped or cleared across configuration changes, and only the current activity may cancel.
 */
package com.evdaro.zone.lib.carrier;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import org.apache.log4j.Logger;

public class DelayedSound extends AsyncTask<String, Void, Boolean> implements MediaPlayer.OnCompletionListener {

    /**
     * Delay in milliseconds before playback is attempted.
     */
    private static final int SOUND_DELAY = 1500;
    
    private final Logger log= Logger.getLogger(DelayedSound.class);
 
    private boolean mPlayFile = true;
 
    private MediaPlayer mMediaPlayer = null;
    
    private Activity mActivity = null;
    
    private Context mApplicationContext = null;

    private AudioManager mAudioManager = null;


    public DelayedSound(Activity activity) {
        mActivity = activity;
        mApplicationContext = activity.getBaseContext();
        mAudioManager = (AudioManager)activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        try { 
            // Sets music volume to half the stream maximum using integer division, so a maximum of
            // 15 gives 7. This is done before switching to communication mode.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                          mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2, 
                                          AudioManager.FLAG_PLAY_SOUND);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Throwable t) {
            log.error("Routing audio via front speaker",t);
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;

    }

    public void clearActivity(Activity activity) {
        if (activity == mActivity) {
            mActivity = null;
        }
    }

    /**
     * A call from an activity other than the current one is ignored. Clearing mPlayFile under the
     * lock means a task still sleeping will skip playback once it wakes.
     */
    public void cancelOrStop(Activity activity) {
        if (activity == mActivity) {
            synchronized(this) {
                mPlayFile = false;

                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.stop();
                    } catch (Throwable t) {
                        log.error("Canceling MediaPlayer.stop()", t);
                    }
                    cleanupPlayer();
                }
                resetSound();
            }
         }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try { 
            // An interrupt during the delay ends the task without playing and still restores
            // normal audio mode.
            Thread.sleep(SOUND_DELAY);
        } catch(InterruptedException ie) {
            resetSound();
            return false;
        }
        
        // The flag is checked and the player created under the same lock as cancelOrStop, so
        // cancel cannot slip in between the check and start().
        synchronized(this) {

            if (mPlayFile) {
                
                String filename = null;

                filename = params[0];
    
                // params[0] is a raw resource name, resolved against the context kept at construction.
                int id = mApplicationContext.getResources().getIdentifier(filename, "raw", mApplicationContext.getPackageName());
    
                // The resource name is resolved against the stored application context rather than
                // mActivity, so playback does not depend on the activity still being attached.
                mMediaPlayer = MediaPlayer.create(mApplicationContext, id);
                mMediaPlayer.setOnCompletionListener(this);
                
                log.debug("DelayedSound - start player for : " + filename);
                mMediaPlayer.start();
            }
        
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Purposely doing nothing here
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        cleanupPlayer();
        resetSound();
    }

    public void cleanupPlayer() {
        if (mMediaPlayer != null) {
            // Clearing the field before release makes repeated calls, such as from onCompletion
            // and cancelOrStop, release the player only once.
            MediaPlayer imp = mMediaPlayer;
            mMediaPlayer = null;
            try {
               imp.release();
            } catch (Throwable t) {
                log.error("Cleaning up player", t);
            }
        }
    }

    public void resetSound()  {
        try {
            // Undoes the MODE_IN_COMMUNICATION set in the constructor.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

        } catch (Throwable t) {
            log.error("AudioManager resetSound", t);
        }
    }
}
