/*
 * Wraps one SoundPool of at most two streams. loadSound queues a raw resource for loading and
 * returns its id, and playSound plays that id once.
 */
package com.galberia.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Loads short sounds from raw resources and plays them.
 */
public class SoundHelper {

    private final Context context;
    private final SoundPool soundPool;

    public SoundHelper(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /**
     * @return the id to hand to playSound
     */
    public int loadSound(int rawRes) {
        // Loading is asynchronous; a play started before it finishes may make no sound.
        return soundPool.load(context, rawRes, 1);
    }

    public void playSound(int soundId) {
        // Full volume on both channels, priority 1, no loop and normal speed.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
