package com.talsalia.engine;

/**
 * A sound loaded into the activity's SoundPool, with its base volume.
 */
public class SoundEffect {
    final int mSoundId;
    float mVolume = 1f;

    SoundEffect(int soundId) {
        mSoundId = soundId;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
