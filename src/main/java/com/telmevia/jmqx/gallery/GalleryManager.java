/*
 * Indexes media files from four directories in memory, both as flat path lists and as
 * ImageVideoDate groups keyed by day, newest day first. scanLocalFile empties the grouped lists
 * and starts ScanLocalFileThread. Holding this object's lock, that thread reads each directory
 * through FileUtils, fills totals and totalData, and builds one grouped list per media type. It
 * then clears the scanning flag and notifies the listener. addFile, removeFile and removePaths
 * change the lists one path at a time afterwards. Each file's day comes from the timestamp in its
 * name, and the getters hand out the stored lists themselves.
 */
package com.telmevia.jmqx.gallery;

import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryManager {
    /**
     * Codes returned by getFileType. getFiles and addLocalPath match the same values as plain
     * numbers, so a change here must be made there too.
     */
    public static final int MediaTypeVideoRec = 0;
    public static final int MediaTypePicWarn = 1;
    public static final int MediaTypePicCap = 2;
    public static final int MediaTypeVideoCap = 4;
    /**
     * Picture names carry a 17-digit timestamp with milliseconds and video names a 14-digit one to
     * the second. SimpleDateFormat keeps parse state, so getDateFromPath is synchronized to use
     * these from one thread at a time.
     */
    private final DateFormat picFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private final DateFormat videoFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static GalleryManager mInstance;
    /**
     * Day key for grouping. Zero-padded year-month-day text sorts as text in the same order as by
     * time, which the descending comparators rely on.
     */
    private static final String formatYMD = "yyyy-MM-dd";
    //warn local path list
    private List<String> warnPics = new ArrayList<>();
    //warn local files grouped by date
    private List<ImageVideoDate> localWarnPics = new ArrayList<>();
    /**
     * Grouped lists for captured pictures, recorded videos and captured videos, cleared and
     * refilled in place, so earlier references see a scan's new contents.
     */
    private List<ImageVideoDate> localCapPics = new ArrayList<>();
    private List<ImageVideoDate> localVideo = new ArrayList<>();
    private List<ImageVideoDate> localVideoCap = new ArrayList<>();
    //all images and videos grouped by date
    private List<ImageVideoDate> totalData = new ArrayList<>();
    /**
     * Every scanned path of all four types, sorted by file modification time with the newest
     * first.
     */
    private List<String> totals = new ArrayList<>();
    /**
     * The flat path lists are replaced by new list objects on each scan, so references taken
     * earlier keep the old contents.
     */
    private List<String> capPics = new ArrayList<>();
    /**
     * Null until the first scan completes, and addFile never adds to it.
     */
    private List<String> videoCapPaths;
    private List<String> videoPaths = new ArrayList<>();
    /**
     * Parsed date for each path, filled while grouping and read back to order paths within a day;
     * cleared when a scan starts.
     */
    private Map<String, Date> localDateMap = new HashMap<>();
    /**
     * Set under the lock in scanLocalFile and cleared by the scan thread after it releases the
     * lock.
     */
    private boolean isScanningLocalFile = false;
    private OnScanLocalFileListener scanLocalFileListener;

    /**
     * Creates the one instance on first use; the second null check, inside the class lock, stops
     * two first callers from each creating one.
     */
    public static GalleryManager getInstance() {
        if (mInstance == null) {
            synchronized (GalleryManager.class) {
                if (mInstance == null) {
                    mInstance = new GalleryManager();
                }
            }
        }
        return mInstance;
    }

    private GalleryManager() {
    }

    public synchronized void scanLocalFile() {
        // The flag keeps scans from overlapping; the lists are emptied before the thread starts,
        // so readers see them empty until the scan takes the lock, and then wait for it to end.
        if (!isScanningLocalFile) {
            isScanningLocalFile = true;
            localWarnPics.clear();
            localCapPics.clear();
            localVideo.clear();
            localVideoCap.clear();
            totalData.clear();
            totals.clear();
            localDateMap.clear();
            new ScanLocalFileThread().start();
        }
    }

    /**
     * These getters return the stored lists, not copies, and being synchronized they wait while a
     * scan holds the lock.
     */
    public synchronized List<ImageVideoDate> getLocalWarnPics() {
        return localWarnPics;
    }

    public synchronized List<ImageVideoDate> getLocalCapPics() {
        return localCapPics;
    }

    public synchronized List<ImageVideoDate> getLocalVideo() {
        return localVideo;
    }

    public synchronized List<ImageVideoDate> getLocalVideoCap() {
        return localVideoCap;
    }

    public synchronized Map<String, Date> getLocalDateMap() {
        return localDateMap;
    }

    public synchronized List<String> getVideoCapPaths() {
        return videoCapPaths;
    }

    public synchronized List<String> getVideoPaths() {
        return videoPaths;
    }

    public synchronized List<String> getWarnPics() {
        return warnPics;
    }

    public synchronized List<String> getCapPics() {
        return capPics;
    }

    public synchronized List<ImageVideoDate> getTotalData() {
        return totalData;
    }

    public synchronized List<String> getTotalPathList() {
        return totals;
    }

    /**
     * Takes paths out of totals only; the flat and grouped lists keep them. remove drops the first
     * match, so a path listed twice leaves one copy behind.
     */
    public synchronized void removePaths(List<String> paths) {
        for (String path : paths) {
            if (totals.contains(path)) {
                totals.remove(path);
            }
        }
    }

    /**
     * Puts one file at the front of its type's grouped list and assumes index 0 is the newest day,
     * as a scan leaves it. For example, a file from the same day as group 0 is prepended inside
     * that group, while a file from any other day gets a new one-path group in front. A path whose
     * name yields no date is ignored, and totals and totalData are left unchanged.
     */
    public synchronized void addFile(String path) {
        Date date = getDateFromPath(path);
        if (date == null) {
            return;
        }
        String dateStr = DateUtils.formatDateTime(date, formatYMD);
        // getFiles never returns null. For a path outside all four directories it returns a new
        // empty list, so the file goes into a list nobody keeps.
        List<ImageVideoDate> list = getFiles(getFileType(path));
        if (list != null) {
            if (list.size() > 0) {
                ImageVideoDate imageVideoDate = list.get(0);
                if (imageVideoDate.getText().equals(dateStr)) {
                    // A path already in the newest group is skipped entirely, so repeated calls
                    // add it only once.
                    if (!imageVideoDate.getImgList().contains(path)) {
                        imageVideoDate.getImgList().add(0, path);
                        // The flat lists start empty, so the engine's pictures can arrive before a scan.
                        addFileToList(path);
                    }
                } else {
                    List<String> slist = new ArrayList<>();
                    slist.add(path);
                    ImageVideoDate ivd = new ImageVideoDate(dateStr, slist);
                    list.add(0, ivd);
                    addFileToList(path);
                }
            } else {
                List<String> slist = new ArrayList<>();
                slist.add(path);
                ImageVideoDate ivd = new ImageVideoDate(dateStr, slist);
                list.add(0, ivd);
                addFileToList(path);
            }
        }
    }

    /**
     * Captured videos have no branch here, so for them only the grouped entry changes.
     */
    private void addFileToList(String path) {
        int type = getFileType(path);
        if (type == MediaTypePicCap) {
            capPics.add(0, path);
        } else if (type == MediaTypePicWarn) {
            warnPics.add(0, path);
        } else if (type == MediaTypeVideoRec) {
            videoPaths.add(0, path);
        }
    }

    /**
     * Removes paths from the three flat lists only; the grouped lists, totals and videoCapPaths
     * keep them.
     */
    public synchronized void removeFile(List<String> paths) {
        for (String path : paths) {
            if (capPics.contains(path)) {
                capPics.remove(path);
            }
            if (warnPics.contains(path)) {
                warnPics.remove(path);
            }
            if (videoPaths.contains(path)) {
                videoPaths.remove(path);
            }
        }
    }

    /**
     * Tests by substring in this order. The capture-video directory comes before the video
     * directory, so a path containing both is typed as a captured video. Returns -1 when nothing
     * matches.
     */
    private int getFileType(String filePath) {
        int type = -1;
        if (filePath.contains(AppUtils.CAP_VIDEO_PATH)) {
            type = MediaTypeVideoCap;
        } else if (filePath.contains(AppUtils.VIDEO_PATH)) {
            type = MediaTypeVideoRec;
        } else if (filePath.contains(AppUtils.WARN_PIC_PATH)) {
            type = MediaTypePicWarn;
        } else if (filePath.contains(AppUtils.CAP_PIC_PATH)) {
            type = MediaTypePicCap;
        }
        return type;
    }

    /**
     * Reads the flag without the lock, so it answers at once even while the scan thread holds the
     * lock.
     */
    public boolean isScanningLocalFile() {
        return isScanningLocalFile;
    }

    public synchronized List<ImageVideoDate> getFiles(int type) {
        return type == 2 ? getLocalCapPics()
                : type == 1 ? getLocalWarnPics()
                : type == 4 ? getLocalVideoCap()
                : type == 0 ? getLocalVideo()
                : new ArrayList<ImageVideoDate>();
    }

    /**
     * Holds one listener, replaced by each call. onScanFinish runs on the scan thread, so a
     * listener that touches views has to move that work to the main thread.
     */
    public void setScanLocalFileListener(OnScanLocalFileListener scanLocalFileListener) {
        this.scanLocalFileListener = scanLocalFileListener;
    }

    /**
     * Groups paths by day and rebuilds totalData, with the newest day first. Within a day, each
     * path goes before the first stored path that has an earlier time, or at the end if there is
     * none. Example: times 5, 9 and 7 on one day give [5], then [9, 5], then [9, 7, 5]. An equal
     * time lands after the existing one.
     */
    private void addTotalPath(List<String> paths) {
        List<ImageVideoDate> tempList = new ArrayList<>();
        Map<String, List<String>> dateMap = new HashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            Date date = getDateFromPath(path);
            if (date != null) {
                localDateMap.put(path, date);
                String dateStr = DateUtils.formatDateTime(date, formatYMD);
                if (dateMap.containsKey(dateStr)) {
                    List<String> pathList = dateMap.get(dateStr);
                    for (int t = 0; t < pathList.size(); t++) {
                        Date tDate = localDateMap.get(pathList.get(t));
                        if (tDate != null && tDate.getTime() < date.getTime()) {
                            pathList.add(t, path);
                            break;
                        }
                        if (t == pathList.size() - 1) {
                            pathList.add(path);
                            break;
                        }
                    }
                } else {
                    List<String> pathList = new ArrayList<>();
                    pathList.add(path);
                    dateMap.put(dateStr, pathList);
                }
            }
        }
        // A HashMap gives its keys in no set order, so the groups are sorted by day text
        // afterwards.
        for (String dateStr : dateMap.keySet()) {
            ImageVideoDate ivd = new ImageVideoDate(dateStr, dateMap.get(dateStr));
            tempList.add(ivd);
        }

        Collections.sort(tempList, new Comparator<ImageVideoDate>() {
            @Override
            public int compare(ImageVideoDate lhs, ImageVideoDate rhs) {
                // Reversed arguments give descending order; a null day text counts as equal.
                if (rhs.getText() != null && lhs.getText() != null) {
                    return rhs.getText().compareTo(lhs.getText());
                } else {
                    return 0;
                }
            }
        });
        // Cleared and refilled in place, so holders of a reference to totalData see the new
        // groups.
        totalData.clear();
        totalData.addAll(tempList);

    }

    /**
     * Uses the same day grouping and within-day order as addTotalPath, but does not sort the
     * groups; the scan thread sorts each list afterwards. The result replaces the grouped list for
     * type, and any other type value discards it.
     */
    private void addLocalPath(List<String> paths, int type) {
        List<ImageVideoDate> tempList = new ArrayList<>();
        Map<String, List<String>> dateMap = new HashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            Date date = getDateFromPath(path);
            if (date != null) {
                localDateMap.put(path, date);
                String dateStr = DateUtils.formatDateTime(date, formatYMD);
                if (dateMap.containsKey(dateStr)) {
                    List<String> pathList = dateMap.get(dateStr);
                    for (int t = 0; t < pathList.size(); t++) {
                        Date tDate = localDateMap.get(pathList.get(t));
                        if (tDate != null && tDate.getTime() < date.getTime()) {
                            pathList.add(t, path);
                            break;
                        }
                        if (t == pathList.size() - 1) {
                            pathList.add(path);
                            break;
                        }
                    }
                } else {
                    List<String> pathList = new ArrayList<>();
                    pathList.add(path);
                    dateMap.put(dateStr, pathList);
                }
            }
        }
        for (String dateStr : dateMap.keySet()) {
            ImageVideoDate ivd = new ImageVideoDate(dateStr, dateMap.get(dateStr));
            tempList.add(ivd);
        }
        switch (type) {
            case 0:
                localVideo.clear();
                localVideo.addAll(tempList);
                break;
            case 1:
                localWarnPics.clear();
                localWarnPics.addAll(tempList);
                break;
            case 2:
                localCapPics.clear();
                localCapPics.addAll(tempList);
                break;
            case 4:
                localVideoCap.clear();
                localVideoCap.addAll(tempList);
                break;
        }
    }

    /**
     * Splits the whole path and takes its second field: on '_' or '.' for .mp4 files, and on '-'
     * or '.' otherwise. No such separator may appear earlier in the path, directories included.
     * Example: /dir/clip_<14 digits>.mp4 yields the 14 digits. A missing field or a parse error is
     * printed and gives null, which every caller treats as a file to skip.
     */
    private synchronized Date getDateFromPath(String path) {
        Date date = null;
        try {
            if (path != null && path.endsWith(".mp4")) {
                String dateString = path.split("_|\\.")[1];
                date = videoFormat.parse(dateString);
            } else if (path != null) {
                String dateString = path.split("-|\\.")[1];
                date = picFormat.parse(dateString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Runs the whole scan while holding the manager's lock, so getters, addFile and removeFile
     * called meanwhile wait until it ends.
     */
    class ScanLocalFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (GalleryManager.this) {
                videoCapPaths = FileUtils.getFilePaths(AppUtils.CAP_VIDEO_PATH, new ArrayList<String>());
                videoPaths = FileUtils.getFilePaths(AppUtils.VIDEO_PATH, new ArrayList<String>());
                warnPics = FileUtils.getFilePaths(AppUtils.WARN_PIC_PATH, new ArrayList<String>());
                capPics = FileUtils.getFilePaths(AppUtils.CAP_PIC_PATH, new ArrayList<String>());
                // scanLocalFile emptied totals, so after these four calls it holds exactly this
                // scan's paths.
                totals.addAll(videoCapPaths);
                totals.addAll(videoPaths);
                totals.addAll(warnPics);
                totals.addAll(capPics);
                // totalData is built before totals is sorted; its order within a day comes from
                // name timestamps, not from file times.
                addTotalPath(totals);
                // Newest modification time first: a positive difference means lhs is newer and
                // returns -1. A missing file reports time 0 and sorts last.
                Collections.sort(totals, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        long offset = f1.lastModified() - f2.lastModified();
                        return offset > 0 ? -1 : offset == 0 ? 0 : 1;
                    }
                });
                //add local path sort
                addLocalPath(videoCapPaths, MediaTypeVideoCap);
                Collections.sort(localVideoCap, new Comparator<ImageVideoDate>() {
                    @Override
                    public int compare(ImageVideoDate lhs, ImageVideoDate rhs) {
                        if (rhs.getText() != null && lhs.getText() != null) {
                            return rhs.getText().compareTo(lhs.getText());
                        } else {
                            return 0;
                        }
                    }
                });
                addLocalPath(videoPaths, MediaTypeVideoRec);
                Collections.sort(localVideo, new Comparator<ImageVideoDate>() {
                    @Override
                    public int compare(ImageVideoDate lhs, ImageVideoDate rhs) {
                        if (rhs.getText() != null && lhs.getText() != null) {
                            return rhs.getText().compareTo(lhs.getText());
                        } else {
                            return 0;
                        }
                    }
                });
                addLocalPath(warnPics, MediaTypePicWarn);
                Collections.sort(localWarnPics, new Comparator<ImageVideoDate>() {
                    @Override
                    public int compare(ImageVideoDate lhs, ImageVideoDate rhs) {
                        if (rhs.getText() != null && lhs.getText() != null) {
                            return rhs.getText().compareTo(lhs.getText());
                        } else {
                            return 0;
                        }
                    }
                });
                addLocalPath(capPics, MediaTypePicCap);
                Collections.sort(localCapPics, new Comparator<ImageVideoDate>() {
                    @Override
                    public int compare(ImageVideoDate lhs, ImageVideoDate rhs) {
                        if (rhs.getText() != null && lhs.getText() != null) {
                            return rhs.getText().compareTo(lhs.getText());
                        } else {
                            return 0;
                        }
                    }
                });
            }
            // The flag is cleared and the listener called only after the lock is released, so the
            // listener can call the getters without waiting.
            isScanningLocalFile = false;
            if (scanLocalFileListener != null) {
                scanLocalFileListener.onScanFinish();
            }
        }
    }

    /**
     * Called at the end of each scan that scanLocalFile starts.
     */
    public interface OnScanLocalFileListener {
        void onScanFinish();
    }
}
