package com.telmevia.adas.media;

import android.media.MediaCodec;

/**
 * Common state of the audio and video encoders of MediaCodecRecorder: the recording state, read
 * by the recording threads, the presentation time of the latest encoded sample and the time spent
 * paused.
 */
public abstract class Encoder {
    public static final int ENCODE_STATE_IDLE = 0;
    public static final int ENCODE_STATE_CONFIGURED = 1;
    public static final int ENCODE_STATE_RECORDING = 2;
    public static final int ENCODE_STATE_PAUSED = 3;

    private volatile int mEncodeState = ENCODE_STATE_IDLE;
    private volatile long mPausedDurationUs = 0;
    /**
     * Set by the subclass each time a sample is encoded.
     */
    protected volatile long mLatestPresentationTimeUs = 0;

    public abstract MediaCodec getMediaCodec();

    public void setEncodeState(int state) {
        mEncodeState = state;
    }

    public int getEncodeState() {
        return mEncodeState;
    }

    public void setPausedDurationUs(long pausedDurationUs) {
        mPausedDurationUs = pausedDurationUs;
    }

    public long getPausedDurationUs() {
        return mPausedDurationUs;
    }

    public long getLatestPresentationTimeUs() {
        return mLatestPresentationTimeUs;
    }
}
