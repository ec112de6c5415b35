/*
 * Plays short alert clips through one shared SoundPool. load must run first: it builds the pool
 * for the running API level, unmutes the music stream and registers each raw resource in
 * mSoundPoolMap under its own resource ID. The play methods look an index up there and pass the
 * stored sound ID to the pool. playSound and playLoopedSound keep the returned stream ID per index
 * so stopSound can end that stream later. After release, load has to run again before anything can
 * play.
 */
package com.telmevia.adas.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.telmevia.adas.R;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SoundManager {
    private final static String TAG = "SoundManager";
    private static SoundManager mSoundManager;
    public static int USED_SOUND_STREAM = 20;
    private SoundPool mSoundPool;
    /**
     * Maps an index, which is a raw resource ID, to its SoundPool sound ID; null before load and
     * again after release.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    private Context mContext;
    private Logger log = Logger.getLogger("SoundManager");
    /**
     * Last index given to playSound; stays 0 until the first call and is not touched by the looped
     * or silent variants.
     */
    private int soundID;
    /**
     * Latest stream ID per index; replaying an index overwrites it, so stopSound reaches only the
     * newest stream of that index.
     */
    private HashMap<Integer, Integer> mStreamIds = new HashMap<Integer, Integer>();

    private SoundManager() {

    }

    /**
     * Requests the instance of the Sound Manager and creates it
     * if it does not exist.
     *
     * @return Returns the single instance of the SoundManager
     */
    public static SoundManager getInstance() {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager();
        }
        return mSoundManager;
    }

    public void load(Context theContext) {
        // Must precede the addSound calls, which load into mSoundPool and write into the map that
        // initSounds creates.
        initSounds(theContext);
        addSound(R.raw.camera, R.raw.camera);
        addSound(R.raw.record, R.raw.record);
        addSound(R.raw.ldw, R.raw.ldw);
        addSound(R.raw.fcw, R.raw.fcw);
        addSound(R.raw.fcw04, R.raw.fcw04);
        addSound(R.raw.fcw_slide, R.raw.fcw_slide);
        addSound(R.raw.fcw_follow, R.raw.fcw_follow);
        addSound(R.raw.ldw_r, R.raw.ldw_r);
        addSound(R.raw.fcw_r, R.raw.fcw_r);
        addSound(R.raw.fcw04_r, R.raw.fcw04_r);
        addSound(R.raw.fcw_slide_r, R.raw.fcw_slide_r);
        addSound(R.raw.fcw_follow_r, R.raw.fcw_follow_r);
        addSound(R.raw.fcw_ttc, R.raw.fcw_ttc);
        addSound(R.raw.fcw_soft_ttc, R.raw.fcw_soft_ttc);
        addSound(R.raw.no_sdcard, R.raw.no_sdcard);
        addSound(R.raw.boot, R.raw.boot);
        addSound(R.raw.speed_slide, R.raw.speed_slide);
        addSound(R.raw.no_gps, R.raw.no_gps);
        addSound(R.raw.no_auth, R.raw.no_auth);
        log.info("SoundManager init Ok, sound size = " + mSoundPoolMap.size());
    }

    public void release() {
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
            mSoundPoolMap = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        log.info("SoundManager release Ok!");
    }

    public void play(int index) {
        playSound(index);
        log.debug("SoundManager play res = " + index);
    }

    @SuppressWarnings("deprecation")
    private void createSoundPool() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool() {
        mSoundPool = new SoundPool(USED_SOUND_STREAM, AudioManager.STREAM_MUSIC, 0);
    }

    @SuppressLint("UseSparseArrays")
    private void initSounds(Context theContext) {
        mContext = theContext;
        createSoundPool();
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 静音开关，false，取消静音
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    private void addSound(int Index, int SoundID) {
        // SoundPool.load returns the sound ID at once while decoding continues in the background;
        // priority 1 is passed for every clip.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    public void playSound(int index) {
        if (mSoundPoolMap.containsKey(index)) {
            Log.i(TAG, "playSound  " + index);
            // Full volume on both channels, priority 1, no loop, normal playback rate.
            mStreamIds.put(index, mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f));
            soundID = index;
        }
    }

    public void stopSound(int index) {
        if (mSoundPoolMap.containsKey(index)) {
            Log.i(TAG, "stopSound  " + index);
            // Null when the index was registered but never started through playSound or
            // playLoopedSound, so nothing is stopped.
            Integer streamId = mStreamIds.get(index);
            if (streamId != null) {
                mSoundPool.stop(streamId);
            }
        }
    }

    public void playSoundAlways(int index) {
        if (mSoundPoolMap.containsKey(index)) {
            Log.i(TAG, "playSoundAlways  " + index);
            // Both channel volumes are 0 and the stream ID is not stored, so stopSound cannot
            // reach this stream.
            mSoundPool.play(mSoundPoolMap.get(index), 0, 0, 1, 0, 1f);
        }
    }

    /**
     * Loops the sound passed in based on mapped index, the left and right speaker volume is based on
     * the volume of the music stream, loop the sound forever
     *
     * @param index - index of the sound to be looped
     */
    public void playLoopedSound(int index) {
        if (mSoundPoolMap.containsKey(index)) {
            // Scales the music stream level into SoundPool's 0..1 range; for example level 6 of a
            // maximum 15 gives 0.4 on each channel.
            float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Loop count -1 repeats until stopped, which is why the stream ID is stored for
            // stopSound.
            mStreamIds.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f));
        }
    }

    public int getSoundID() {
        return soundID;
    }
}
