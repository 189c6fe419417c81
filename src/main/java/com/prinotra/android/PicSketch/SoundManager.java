package com.prinotra.android.PicSketch;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * The app's short sounds, loaded into a SoundPool under the ids the callers give them.
 */
public class SoundManager {
    public static SoundManager instance = null;
    public static SoundPool soundPool = null;
    public static SparseIntArray soundIds = new SparseIntArray();
    public static Context context = null;
    public static boolean enabled = true;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * With enabled false no sound is loaded. music plays them as media rather than as game sounds.
     */
    public static void initSounds(Context ctx, boolean isEnabled, boolean music) {
        context = ctx;
        enabled = isEnabled;
        soundIds.clear();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(music ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_GAME)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
    }

    public static void addSound(int id, int rawResId) {
        if (enabled) {
            soundIds.put(id, soundPool.load(context, rawResId, 1));
        }
    }
}
