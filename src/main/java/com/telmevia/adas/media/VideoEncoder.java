package com.telmevia.adas.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

/**
 * H.264 encoder fed with camera preview frames. JMCameraManager hands every frame to the static
 * onPreviewCallbackWithBuffer, which passes it to the encoder that is recording. A worker thread
 * gives the latest frame to the DrainVideoBufferListener (MediaCodecRecorder), which converts it
 * into the codec's colour format (native VideoFormat, from the frame's type to the codec colour
 * format given as encodeType), queues it and writes the output to the muxer. Frames that arrive
 * while the worker is busy replace the waiting one. On stop the listener gets endOfStream, which
 * closes the file.
 */
public class VideoEncoder extends Encoder {
    private static final String TAG = "VideoEncoder";
    private static final int IFRAME_INTERVAL = 1; // seconds between I-frames

    private static volatile VideoEncoder sRecordingEncoder;

    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo;
    private int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    private DrainVideoBufferListener mDrainListener;
    private Thread mEncodeThread;
    private long mStartTimeUs;

    private final Object mFrameLock = new Object();
    private byte[] mPendingFrame;
    private int mPendingType;
    private byte[] mSpareFrame;

    public interface DrainVideoBufferListener {
        long drainEncoder(byte[] input, int videoType, int encodeType, MediaCodec.BufferInfo info, boolean endOfStream);
    }

    public void setDrainVideoBufferListener(DrainVideoBufferListener listener) {
        mDrainListener = listener;
    }

    @Override
    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    /**
     * Frames reach the encoder that is recording; without one they are dropped. videoType is the
     * frame's format as the native VideoFormat knows it (0 for the camera's YV12).
     */
    public static void onPreviewCallbackWithBuffer(byte[] data, int videoType) {
        VideoEncoder encoder = sRecordingEncoder;
        if (encoder != null && data != null) {
            encoder.offerFrame(data, videoType);
        }
    }

    private void offerFrame(byte[] data, int videoType) {
        int state = getEncodeState();
        if (state == ENCODE_STATE_PAUSED) {
            dropVideoFrame(System.currentTimeMillis() * 1000 - mStartTimeUs);
        } else if (state == ENCODE_STATE_RECORDING) {
            synchronized (mFrameLock) {
                // The camera reuses its buffer, so the frame is copied.
                byte[] frame = mSpareFrame != null && mSpareFrame.length == data.length ? mSpareFrame : new byte[data.length];
                mSpareFrame = mPendingFrame;
                System.arraycopy(data, 0, frame, 0, data.length);
                mPendingFrame = frame;
                mPendingType = videoType;
                mFrameLock.notifyAll();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int selectColorFormat(String mime) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    for (int format : info.getCapabilitiesForType(type).colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            return format;
                        }
                    }
                }
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    public void prepareVideoEncoder(String mime, int frameRate, int bitRate, int width, int height) throws IOException {
        mColorFormat = selectColorFormat(mime);
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.i(TAG, "prepareVideoEncoder " + format);
        mBufferInfo = new MediaCodec.BufferInfo();
        mMediaCodec = MediaCodec.createEncoderByType(mime);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        setEncodeState(ENCODE_STATE_CONFIGURED);
    }

    public void startVideoRecording() {
        Log.i(TAG, "startVideoRecording");
        mMediaCodec.start();
        mStartTimeUs = System.currentTimeMillis() * 1000;
        synchronized (mFrameLock) {
            mPendingFrame = null;
        }
        setEncodeState(ENCODE_STATE_RECORDING);
        mEncodeThread = new Thread(TAG) {
            @Override
            public void run() {
                encodeLoop();
            }
        };
        mEncodeThread.start();
        sRecordingEncoder = this;
    }

    private void encodeLoop() {
        // Read once: releaseVideoEncoder may clear the field meanwhile.
        DrainVideoBufferListener listener = mDrainListener;
        int videoType = 0;
        try {
            while (isStarted()) {
                byte[] frame;
                synchronized (mFrameLock) {
                    if (mPendingFrame == null) {
                        mFrameLock.wait(100);
                    }
                    frame = mPendingFrame;
                    mPendingFrame = null;
                    videoType = mPendingType;
                }
                if (frame != null && listener != null) {
                    long pts = listener.drainEncoder(frame, videoType, mColorFormat, mBufferInfo, false);
                    if (pts > 0) {
                        mLatestPresentationTimeUs = pts;
                    }
                    synchronized (mFrameLock) {
                        if (mSpareFrame == null) {
                            mSpareFrame = frame;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "encode thread interrupted");
        } finally {
            if (listener != null) {
                listener.drainEncoder(null, videoType, mColorFormat, mBufferInfo, true);
            }
        }
    }

    private boolean isStarted() {
        int state = getEncodeState();
        return state == ENCODE_STATE_RECORDING || state == ENCODE_STATE_PAUSED;
    }

    public void pauseVideoRecording() {
        setEncodeState(ENCODE_STATE_PAUSED);
    }

    public void resumeVideoRecording() {
        setEncodeState(ENCODE_STATE_RECORDING);
    }

    /**
     * While paused, records the gap from the latest presentation time, as AudioEncoder does.
     */
    public void dropVideoFrame(long ptsUs) {
        if (getEncodeState() == ENCODE_STATE_PAUSED) {
            setPausedDurationUs(ptsUs - getLatestPresentationTimeUs());
        }
    }

    /**
     * Ends the worker, which sends endOfStream to the listener, then stops the codec.
     */
    public void stopVideoRecording() {
        Log.i(TAG, "stopVideoRecording");
        if (sRecordingEncoder == this) {
            sRecordingEncoder = null;
        }
        if (!isStarted()) {
            Log.w(TAG, "stopVideoRecording: not started");
            return;
        }
        setEncodeState(ENCODE_STATE_IDLE);
        synchronized (mFrameLock) {
            mFrameLock.notifyAll();
        }
        try {
            if (mEncodeThread != null && mEncodeThread != Thread.currentThread()) {
                mEncodeThread.join();
            }
            mEncodeThread = null;
            if (mMediaCodec != null) {
                mMediaCodec.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, "stopVideoRecording failed", e);
        }
    }

    public void releaseVideoEncoder() {
        Log.i(TAG, "releaseVideoEncoder");
        if (sRecordingEncoder == this) {
            sRecordingEncoder = null;
        }
        if (mMediaCodec != null) {
            mMediaCodec.release();
            mMediaCodec = null;
        }
        mDrainListener = null;
        setEncodeState(ENCODE_STATE_IDLE);
    }
}
