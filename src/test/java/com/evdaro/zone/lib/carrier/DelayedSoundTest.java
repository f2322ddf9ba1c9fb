package com.evdaro.zone.lib.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DelayedSoundTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AudioManager mAudio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    private final AtomicInteger mPlayed = new AtomicInteger();

    @Before
    public void setUp() {
        // Every sound lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void playsTheRawSoundAfterItsDelayThroughTheCallRoute() throws Exception {
        DelayedSound sound = new DelayedSound(mActivity);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, mAudio.getMode());
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));

        long start = System.nanoTime();
        assertTrue(sound.execute("audio_message").get());
        assertTrue(System.nanoTime() - start >= 1_500_000_000L);
        assertEquals(1, mPlayed.get());
        // When the sound has played, the audio route goes back to normal
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
    }

    @Test
    public void aSoundStoppedDuringItsDelayNeverPlays() throws Exception {
        DelayedSound sound = new DelayedSound(mActivity);
        sound.execute("audio_message");
        sound.cancelOrStop(mActivity);
        sound.get();

        assertEquals(0, mPlayed.get());
        assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
    }
}
