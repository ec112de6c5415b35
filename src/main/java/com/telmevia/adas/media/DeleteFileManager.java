/*
 * Keeps five in-memory queues of recorded files (loop videos, warning videos, captured videos,
 * warning pictures and captured pictures) and frees card space by deleting from their heads on one
 * background HandlerThread. start() creates that thread and first posts initData(), which refills
 * the queues from directory listings. Until initData() has run, put() drops new files. put()
 * appends each newly written file and asks for a space check at most once a minute. post() sends a
 * forced card wipe or the deletion of selected paths to the same handler, and checkDeleteFile()
 * picks its deletion policy from JMediaRecorder's recording state.
 */
package com.telmevia.adas.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmevia.adas.Constants;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.SDCardUtils;
import com.telmevia.adas.utils.ShellUtils;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.jmqx.gallery.GalleryManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class DeleteFileManager {
    private static final String TAG = "DeleteFileManager";
    private Logger log = Logger.getLogger(TAG);
    private static DeleteFileManager mDeleteFileManager;
    private HandlerThread mBackgroundThread;
    private BackgroundHandler mBackgroundHandler;

    /**
     * Volatile because the wipe worker thread clears it while the handler thread reads it; while
     * true, further FOURSE_FREE_SD_SPACE messages do nothing.
     */
    private volatile boolean isClearing = false;

    /**
     * Concurrent queues because put() adds from callers' threads while the background thread polls
     * and removes.
     */
    private ConcurrentLinkedQueue<File> videos = new ConcurrentLinkedQueue<File>();
    private ConcurrentLinkedQueue<File> warnVideos = new ConcurrentLinkedQueue<File>();

    private ConcurrentLinkedQueue<File> capVideos = new ConcurrentLinkedQueue<File>();

    private ConcurrentLinkedQueue<File> warnPics = new ConcurrentLinkedQueue<File>();

    private ConcurrentLinkedQueue<File> capPics = new ConcurrentLinkedQueue<File>();
    /**
     * Set only by the runnable posted in start(), after initData() has cleared and reloaded the
     * queues; put() discards files while it is false.
     */
    private boolean isInitData = false;

    public static final int MSG_VIDEOS_TYPE = 1;
    public static final int MSG_WARNVIDEOS_TYPE = 2;
    public static final int MSG_CAPVIDEOS_TYPE = 3;
    public static final int MSG_WARNPICS_TYPE = 4;
    public static final int MSG_CAPPICS_TYPE = 5;
    public static final int CHECK_SD_SPACE = 10;
    public static final int FOURSE_FREE_SD_SPACE = 11;
    public static final int DELETE_SELECT_FILES = 12;
    /**
     * elapsedRealtime of the last check that put() sent; zero lets the first qualifying put() send
     * one at once.
     */
    private long lastSendCheckTime = 0;

    /**
     * Lazily creates the shared instance; the constructor does nothing, so no thread exists until
     * start().
     */
    public static DeleteFileManager getInstance() {
        if (mDeleteFileManager == null) {
            mDeleteFileManager = new DeleteFileManager();
        }
        return mDeleteFileManager;
    }

    private DeleteFileManager() {
    }

    /**
     * Does nothing while a thread exists. The init runnable is the first item posted to the new
     * looper, so it runs before any space check.
     */
    public void start() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("DeleteFileManager Background Thread");
            mBackgroundThread.start();
            mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
            log.info("DeleteFileManager start BackgroundThread~~~");
            if (!isInitData) {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long now = SystemClock.uptimeMillis();
                        initData();
                        isInitData = true;
                        log.info("FileManager loadFileData pennding = " + (SystemClock.uptimeMillis() - now) + "ms.");
                    }
                });
            }
        }
    }

    /**
     * Queues are cleared before the looper quits. Pending messages are then removed, and join
     * blocks the caller until the thread ends. If join is interrupted, the fields stay set and a
     * later start() will not create a new thread.
     */
    public void stop() {
        videos.clear();
        warnVideos.clear();
        capVideos.clear();
        warnPics.clear();
        capPics.clear();
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundHandler.removeCallbacksAndMessages(null);
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
                isInitData = false;
                log.info("DeleteFileManager stop BackgroundThread~~~");
            } catch (InterruptedException e) {
                log.error("DeleteFileManager stopBackgroundThread Error", e);
            }
        }
    }

    /**
     * Before start() (the engine may send a warning picture first) nothing is queued. When the card
     * is over space the file is not queued, and a check is requested at once without the
     * one-minute limit.
     */
    public void put(int what, String path) {
        boolean isOverSpace = SDCardUtils.isOverSpace();
        if (isOverSpace) {
            if (mBackgroundHandler != null) mBackgroundHandler.sendEmptyMessage(CHECK_SD_SPACE);
            log.debug("FileManager isOverSpace !!!");
            return;
        } else if (!isInitData) {
            log.debug("FileManager not load FileData Over!!!");
            return;
        }
        File file = new File(path);
        switch (what) {
            case MSG_VIDEOS_TYPE:
                videos.add(file);
                break;
            case MSG_WARNVIDEOS_TYPE:
                warnVideos.add(file);
                break;
            case MSG_CAPVIDEOS_TYPE:
                capVideos.add(file);
                break;
            case MSG_WARNPICS_TYPE:
                warnPics.add(file);
                break;
            case MSG_CAPPICS_TYPE:
                capPics.add(file);
                break;
            default:
                break;

        }
        log.debug("FileManager Put type=" + what + ", filepath = " + path);
        // Example: the last check was sent at 100000 ms. A put at 150000 gives 50000 and sends
        // nothing; a put at 160001 gives 60001 > 60000, so it sends and records 160001.
        long now = SystemClock.elapsedRealtime();
        Handler handler = mBackgroundHandler;
        if (handler != null && now - lastSendCheckTime > 1000 * 60) {
            handler.sendEmptyMessage(CHECK_SD_SPACE);
            lastSendCheckTime = now;
        }
    }

    /**
     * Only CHECK_SD_SPACE, FOURSE_FREE_SD_SPACE and DELETE_SELECT_FILES are acted on by the
     * handler. Before start() the call is a no-op.
     */
    public void post(int what) {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(what);
        }
    }

    /**
     * The list goes by reference in msg.obj and is read later on the background thread.
     */
    public void post(List<String> paths) {
        if (mBackgroundHandler != null) {
            Message msg = mBackgroundHandler.obtainMessage();
            msg.obj = paths;
            msg.what = DELETE_SELECT_FILES;
            mBackgroundHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the background thread. If ExtSDPATH is blank, all queues stay empty, so checks have
     * nothing to delete.
     */
    private void initData() {
        videos.clear();
        warnVideos.clear();
        capVideos.clear();
        warnPics.clear();
        capPics.clear();
        if (!StringUtils.isBlank(AppUtils.ExtSDPATH)) {
            videos.addAll(FileUtils.getFileSort(AppUtils.VIDEO_PATH));
            warnVideos.addAll(FileUtils.getFileSort(AppUtils.WARN_VIDEO_PATH));
            capVideos.addAll(FileUtils.getFileSort(AppUtils.CAP_VIDEO_PATH));
            warnPics.addAll(FileUtils.getFileSort(AppUtils.WARN_PIC_PATH));
            capPics.addAll(FileUtils.getFileSort(AppUtils.CAP_PIC_PATH));
        }
    }

    /**
     * Deletes one batch per call. Example: free size 200 with SURPLUS_SIZE 200 gives 0, so it
     * counts as over space; 201 would not.
     */
    private void checkDeleteFile() {
        try {
            long now = SystemClock.uptimeMillis();
            boolean isOverSpace = false;
            int freeSize = SDCardUtils.getSDAvailableSize();
            if (freeSize - Constants.SURPLUS_SIZE <= 0) {
                isOverSpace = true;
            }
            if (isOverSpace) {
                // While recording, only the oldest loop video is removed (file plus database row
                // keyed by its time), and then every leading file no newer than it in the other
                // queues. Otherwise one head is deleted from each of four queues, and warnVideos
                // is not touched.
                if (JMediaRecorder.getInstance().isRecording() && videos.size() > 0) {
                    File file = videos.poll();
                    // Read before deletion, because a deleted file reports 0, and cleanOtherDir
                    // ignores a cutoff of 0.
                    long mMinTime = file.lastModified();
                    FileUtils.deleteFile(file.getAbsolutePath());
                    SQLiteFactory.getInstance().getFileDao().deleteByFileTime(mMinTime);
                    log.info("DeleteFileManager  deleteFile file=" + file.getAbsolutePath() + " mMinTime=" + mMinTime);
                    cleanOtherDir(warnVideos, mMinTime);
                    cleanOtherDir(capVideos, mMinTime);
                    cleanOtherDir(warnPics, mMinTime);
                    cleanOtherDir(capPics, mMinTime);
                } else {
                    if (videos.size() > 0) {
                        videos.poll().delete();
                    }
                    if (capVideos.size() > 0) {
                        capVideos.poll().delete();
                    }
                    if (warnPics.size() > 0) {
                        warnPics.poll().delete();
                    }
                    if (capPics.size() > 0) {
                        capPics.poll().delete();
                    }
                }
                SDCardUtils.isOverSpace();
            }
            log.debug("checkDeleteFile cost time = " + (SystemClock.uptimeMillis() - now) + "ms. And Free_Space_Size = " + freeSize + "M.");
        } catch (Exception e) {
            log.error("deleteFile Error!", e);
        }
    }

    /**
     * Runs rm on a separate thread so the handler thread is not blocked. Each top-level entry of
     * the card root is removed unless its name contains the fixed substring, and then the stored
     * external path is cleared.
     */
    private void fouseClearSDCard() {
        if (!isClearing) {
            isClearing = true;
            new Thread(new Runnable() {
                String rmCommand = "rm -rf ";

                @Override
                public void run() {
                    File min = new File("/storage/sdcard1/");
                    if (min != null && min.isDirectory()) {
                        File[] files = min.listFiles();
                        for (File file : files) {
                            if (!file.getName().contains("jimu")) {
                                // quote the path so the shell treats it as one argument
                                String quotedPath = "'" + file.getAbsolutePath().replace("'", "'\\''") + "'";
                                // Example: a name O'x becomes 'O'\''x', which closes the quote,
                                // escapes the apostrophe and reopens the quote.
                                ShellUtils.execCommand(rmCommand + quotedPath, false);
                            }
                        }
                    }
                    AppUtils.clearExtSDPath();
                    log.info("Fource Clear SD Card OK..........");
                    isClearing = false;
                }

            }).start();
        }
    }

    /**
     * Paths that no longer exist are skipped; the result of delete() is not checked.
     */
    private void deleteFiles(List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Stops at the first file newer than the cutoff. Example: cutoff 1000 with times 900, 1000,
     * 1100, 800 removes the first two and keeps the 800 file. Removing while iterating is allowed
     * by ConcurrentLinkedQueue's weakly consistent iterator.
     */
    private void cleanOtherDir(ConcurrentLinkedQueue<File> list, long mMinTime) {
        if (list != null && mMinTime > 0) {
            for (File file : list) {
                if (file.lastModified() <= mMinTime) {
                    list.remove(file);
                    file.delete();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Messages run one at a time on the looper, so checks and selected deletions never overlap.
     */
    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_SD_SPACE:
                    checkDeleteFile();
                    break;
                case FOURSE_FREE_SD_SPACE:
                    fouseClearSDCard();
                    break;
                case DELETE_SELECT_FILES:
                    // Gallery entries are removed before the files themselves.
                    List<String> paths = (List<String>) msg.obj;
                    GalleryManager.getInstance().removeFile(paths);// 删除数据库文件指向
                    deleteFiles(paths);// 删除文件
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the live queue, not a copy.
     */
    public ConcurrentLinkedQueue<File> getVideos() {
        return videos;
    }

}
