/*
 * Runs the camera loop recording through a MediaCodecRecorder on its own HandlerThread and sends
 * picture capture and upload requests to JMCameraManager on the same thread, so all recorder calls
 * are serialized. start() and stop() send a message and then call ThreadUtils.waitDone on the
 * handler. When the recorder reports its maximum duration, a restart message closes the current
 * file and opens a new one named from the start time. Each started file is handed to
 * DeleteFileManager's loop-video queue. Each cleanly stopped file gets a database row, a thumbnail
 * and a gallery entry. A no-space failure asks DeleteFileManager to wipe the card.
 */
package com.telmevia.adas.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.telmevia.adas.Constants;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.adas.utils.SDCardUtils;
import com.telmevia.adas.utils.ThreadUtils;
import com.telmevia.jmqx.gallery.GalleryManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Of the listener callbacks, only onMaxDurationReached does anything.
 */
public class JMediaRecorder implements MediaCodecRecorder.OnInfoListener {
    private static final String TAG = JMediaRecorder.class.getSimpleName();
    private Logger log = Logger.getLogger(TAG);
    private static JMediaRecorder mJMediaRecorder;
    private Context mContext;
    private MediaCodecRecorder mMediaRecorder;
    private HandlerThread mBackgroundThread;
    private BackgroundHandler mBackgroundHandler;
    /**
     * True from a successful recorder start until stopRecord() or releaseRecord();
     * DeleteFileManager reads it to choose its deletion policy.
     */
    private boolean isRecording = false;
    /**
     * Seeded from the config (1 means on) and read only when recorderInit() builds a recorder.
     */
    private boolean isRecordVoice = false;
    public final static int MEDIA_RECOED_START = 102;
    public final static int MEDIA_RECOED_STOP = 103;
    public final static int MEDIA_RECOED_RESTART = 104;
    public final static int MEDIA_RECOED_RELEASE = 105;
    public final static int MEDIA_CAPUTER_PICTURE = 106;
    public final static int MEDIA_UPLOAD_ALARM_IMG = 107;
    public final static int MEDIA_UPLOAD_FIX_IMG = 108;
    /**
     * Wall-clock millis used for the file name, the database start time and the duration base.
     */
    private long startRecordTime = 0;
    /**
     * Set only after a successful start. It is cleared by a start failure, a stop error, or after
     * the gallery add, and it gates the thumbnail.
     */
    private String mCurRecordPath = null;

    public static JMediaRecorder getInstance() {
        if (mJMediaRecorder == null) {
            mJMediaRecorder = new JMediaRecorder();
        }
        return mJMediaRecorder;
    }

    public BackgroundHandler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * Starts the thread at once, so getInstance() alone yields a working handler.
     */
    private JMediaRecorder() {
        startBackgroundThread();
        int videoVoiceState = GloableConfig.getInstance().getVideoVoiceState();
        isRecordVoice = videoVoiceState == 1;
    }

    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("Media Background Thread");
            mBackgroundThread.start();
            mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
            log.info("MediaRecorder start BackgroundThread~~~");
        }
    }

    /**
     * quitSafely lets messages already due run before the looper exits, and join then waits for
     * the thread.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
                log.info("MediaRecorder stop BackgroundThread~~~");
            } catch (InterruptedException e) {
                log.error("MediaRecorder stopBackgroundThread Error", e);
            }
        }
    }

    /**
     * Restarts the thread if release() stopped it, and also starts space management.
     */
    public void init(Context context) {
        mContext = context;
        startBackgroundThread();
        log.info("JMediaRecorder init.......");
        DeleteFileManager.getInstance().start();
    }

    /**
     * stop() must run first: once the thread is stopped the handler is null and stop() would send
     * nothing.
     */
    public void release() {
        if (mMediaRecorder != null) {
            stop();
        }
        stopBackgroundThread();
        log.info("JMediaRecorder release.......");
    }

    /**
     * Ignored unless the configured record state is 1.
     */
    public void start() {
        if (mBackgroundHandler != null && GloableConfig.getInstance().getRecordState() == 1) {
            mBackgroundHandler.sendEmptyMessage(MEDIA_RECOED_START);
            ThreadUtils.waitDone(mBackgroundHandler);
        }
    }

    /**
     * Sends RELEASE, which runs the same releaseRecord() as STOP.
     */
    public void stop() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(MEDIA_RECOED_RELEASE);
            ThreadUtils.waitDone(mBackgroundHandler);
        }
    }

    @Override
    public void onMediaMuxerStarted() {
    }

    /**
     * Only posts the restart, so closing and reopening the file happens on the background thread.
     */
    @Override
    public void onMaxDurationReached() {
        log.info("MediaRecord Time Over!");
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(MEDIA_RECOED_RESTART);
        }
    }

    @Override
    public void onFirstVideoFrameRecorded() {
    }

    @Override
    public void onMediaMuxerStoped() {
    }

    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // getWhen() is on the uptimeMillis clock, so for example a message due at 5000 and
            // handled at 5030 logs 30 ms.
            long now = SystemClock.uptimeMillis();
            log.info("[handleMessage]msg.what = " + getMsgLabel(msg.what) + " pending time = " + (now - msg.getWhen()) + "ms.");
            switch (msg.what) {
                case MEDIA_RECOED_START:
                    startRecord();
                    break;
                case MEDIA_RECOED_STOP:
                    releaseRecord();
                    break;
                case MEDIA_RECOED_RESTART:
                    releaseRecord();
                    // Blocks the handler for one second, so capture and upload messages queued
                    // meanwhile wait.
                    ThreadUtils.sleep(1000);
                    startRecord();
                    break;
                case MEDIA_RECOED_RELEASE:
                    releaseRecord();
                    break;
                case MEDIA_CAPUTER_PICTURE:
                    JMCameraManager.getInstance().takeSingalPicture();
                    break;
                case MEDIA_UPLOAD_ALARM_IMG:
                    // A null obj becomes an empty flag string.
                    String msgFlag = msg.obj == null ? "" : String.valueOf(msg.obj);
                    JMCameraManager.getInstance().uploadAlarmImg(msgFlag);
                    break;
                case MEDIA_UPLOAD_FIX_IMG:
                    JMCameraManager.getInstance().uploadFixImg();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used only for log text.
     */
    private static String getMsgLabel(int msg) {
        String info = "";
        switch (msg) {
            case MEDIA_RECOED_START:
                info = "[record start] ";
                break;
            case MEDIA_RECOED_STOP:
                info = "[record stop] ";
                break;
            case MEDIA_RECOED_RESTART:
                info = "[record restart] ";
                break;
            case MEDIA_RECOED_RELEASE:
                info = "[record release] ";
                break;
            case MEDIA_CAPUTER_PICTURE:
                info = "[caputer picture] ";
                break;
            case MEDIA_UPLOAD_ALARM_IMG:
                info = "[accdient alarm and cap pic] ";
                break;
            case MEDIA_UPLOAD_FIX_IMG:
                info = "[trigger fix caputer picture]";
                break;
            default:
                info = "unknown message msg id = " + msg;
        }
        return info;
    }

    /**
     * Persisted at once but affects only the next recorderInit(), because the audio encoder is
     * attached only there.
     */
    public void setRecordVoice(boolean isRecordVoice) {
        this.isRecordVoice = isRecordVoice;
        GloableConfig.getInstance().setVideoVoiceState(isRecordVoice ? 1 : 0);
        log.info("RecordVoice open " + isRecordVoice);
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * If the camera is closed it returns early and mMediaRecorder stays null.
     */
    private void recorderInit() {
        if (!JMCameraManager.getInstance().isCameraOpen()) {
            log.error("JMCameraManager  Camera is not Open!");
            return;
        }
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaCodecRecorder();
        }
        mMediaRecorder.setOnInfoListener(this);
        // Portrait mode swaps width and height.
        if (Constants.PORTRAIT_MODE) {
            mMediaRecorder.setVideoSize(MediaInfo.PRIVIEW_HEIGHT, MediaInfo.PRIVIEW_WIDTH);
        } else {
            mMediaRecorder.setVideoSize(MediaInfo.PRIVIEW_WIDTH, MediaInfo.PRIVIEW_HEIGHT);
        }
        mMediaRecorder.setVideoEncodingBitRate(MediaInfo.VIDEO_BITRATE);
        mMediaRecorder.setVideoFrameRate(MediaInfo.VIDEO_FRAME_RATE);
        mMediaRecorder.setOutputFormat(842094169);
        mMediaRecorder.setVideoEncoder(new VideoEncoder());
        // Audio is attached only when voice is on and the device flag in Constants is off.
        if (isRecordVoice && !Constants.IS_HUAWEI_DEVICE) {
            mMediaRecorder.setAudioEncoder(new AudioEncoder());
        }
        log.info("MediaRecorder recorderInit OK!");
    }

    /**
     * Once recording has started, the path is queued for space management, which keeps it only
     * after its init and while the card is not over space. A failure clears the path and calls
     * stopRecord() while isRecording is still false, so no database row is written. It then reacts
     * to two exception messages and does not retry.
     */
    private void startRecord() {
        if (SDCardUtils.getInsSDCardPath() == null) {
            log.error("SdCard is not exists, Record return!");
            return;
        }
        if (mMediaRecorder == null) {
            recorderInit();
        }
        try {
            startRecordTime = System.currentTimeMillis();
            String video_path = AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(startRecordTime) + ".mp4";
            mMediaRecorder.setOutputFile(video_path);
            mMediaRecorder.setLocation((float) SystemAPI.instance().getStateInfo().getLatitude(), (float) SystemAPI.instance().getStateInfo().getLongitude());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            mCurRecordPath = video_path;
            log.info("MediaRecorder start success! + video_path = " + video_path);
            DeleteFileManager.getInstance().put(DeleteFileManager.MSG_VIDEOS_TYPE, video_path);
        } catch (Exception e) {
            log.error("MediaRecorder start error!", e);
            mCurRecordPath = null;
            stopRecord();
            if (e instanceof FileNotFoundException && e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                log.warn("No space left on device................And stop Record!!!");
                DeleteFileManager.getInstance().post(DeleteFileManager.FOURSE_FREE_SD_SPACE);
            } else if (e instanceof FileNotFoundException && e.getMessage() != null && e.getMessage().contains("No such file or directory")) {
                log.warn("No such file or directory................And createAppPath!!!");
                AppUtils.createAppPath();
            }
        }
    }

    /**
     * A database entry is written only for a recording that really started while the card is still
     * present. A thumbnail is written, and the file joins the gallery, only if stop() did not throw.
     */
    private void stopRecord() {
        // isRecording is cleared before stop(), so it is false even when stop() throws.
        if (mMediaRecorder != null) {
            try {
                if (isRecording) {//正常停止存储
                    isRecording = false;
                    if (SDCardUtils.getInsSDCardPath() != null) {
                        mMediaRecorder.stop();
                        long end = System.currentTimeMillis();
                        // Duration in ms as an int; for example a 60 s segment stores 60000.
                        int time = (int) (end - startRecordTime);
                        SQLiteFactory.getInstance().getFileDao().insertFileEntity(startRecordTime, end, 3, time, 0);
                    }
                }
                log.info("MediaRecorder stop success!");
            } catch (Exception e) {
                mCurRecordPath = null;
                log.error("MediaRecorder stop error!", e);
            }
            if (mCurRecordPath != null && SDCardUtils.getInsSDCardPath() != null) {
                ImageUtils.saveThumbnail2(mCurRecordPath);
                GalleryManager.getInstance().addFile(mCurRecordPath);
                mCurRecordPath = null;
            }
        }
    }

    /**
     * The listener is detached first so no max-duration callback can queue a restart during
     * teardown. Nulling the field makes the next start build a fresh recorder with the current
     * voice setting.
     */
    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnInfoListener(null);
            stopRecord();//存视频文件指向表
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording = false;
            Log.i(TAG, "MediaRecorder release success!");
            log.info("MediaRecorder release success!");
        }
    }

    /**
     * Lazily recreates the thread after release(), so posts still work later.
     */
    public void post(int msg, Object obj) {
        if (mBackgroundHandler == null) {
            startBackgroundThread();
        }
        if (mBackgroundHandler != null) {
            Message mMessage = mBackgroundHandler.obtainMessage();
            mMessage.what = msg;
            mMessage.obj = obj;
            mBackgroundHandler.sendMessage(mMessage);
        }
    }

    public void post(int msg) {
        if (mBackgroundHandler == null) {
            startBackgroundThread();
        }
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(msg);
        }
    }

    /**
     * Returns the live recorder, which is null when no recorder has been built or after a release.
     */
    public MediaCodecRecorder getmMediaRecorder() {
        return mMediaRecorder;
    }

}
