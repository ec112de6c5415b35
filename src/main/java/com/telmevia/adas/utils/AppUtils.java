package com.telmevia.adas.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The app's folders on external storage and device identity helpers. Every folder lives under
 * APP_EXT_PATH ("jimu" on the external storage root). Folder names hold no '-', '_' or '.',
 * because GalleryManager reads the date from the first such token of a whole path.
 */
public class AppUtils {

    private static final Logger log = Logger.getLogger(AppUtils.class);

    /** External storage root, or null when no card is mounted. */
    public static String ExtSDPATH;
    public static String APP_EXT_PATH;
    public static String CONFIG_FILE_PATH;
    public static String VIDEO_PATH;
    public static String WARN_VIDEO_PATH;
    public static String CAP_VIDEO_PATH;
    public static String WARN_PIC_PATH;
    public static String CAP_PIC_PATH;
    public static String VIDEO_MERGE_PATH;
    public static String TEMP_PATH;
    /** Loop recordings are named VIDEO_PREFIX + yyyyMMddHHmmss + ".mp4". */
    public static String VIDEO_PREFIX;

    static {
        initPaths();
        createAppPath();
    }

    private static void initPaths() {
        File root = Environment.getExternalStorageDirectory();
        // A writable root counts as a card even when the state is not reported as mounted.
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || (root.isDirectory() && root.canWrite());
        ExtSDPATH = mounted ? root.getAbsolutePath() : null;
        // Without a card the folders keep their paths on the storage root, so that string
        // building never sees "null/"; createAppPath then fails and logs.
        APP_EXT_PATH = root.getAbsolutePath() + File.separator + "jimu";
        CONFIG_FILE_PATH = APP_EXT_PATH + File.separator + "config";
        VIDEO_PATH = APP_EXT_PATH + File.separator + "video";
        WARN_VIDEO_PATH = APP_EXT_PATH + File.separator + "warnvideo";
        CAP_VIDEO_PATH = APP_EXT_PATH + File.separator + "capvideo";
        WARN_PIC_PATH = APP_EXT_PATH + File.separator + "warnpic";
        CAP_PIC_PATH = APP_EXT_PATH + File.separator + "cappic";
        VIDEO_MERGE_PATH = APP_EXT_PATH + File.separator + "merge";
        TEMP_PATH = APP_EXT_PATH + File.separator + "temp";
        VIDEO_PREFIX = VIDEO_PATH + File.separator + "VID_";
    }

    /** Creates every app folder that is missing. */
    public static void createAppPath() {
        String[] dirs = {APP_EXT_PATH, CONFIG_FILE_PATH, VIDEO_PATH, WARN_VIDEO_PATH, CAP_VIDEO_PATH,
                WARN_PIC_PATH, CAP_PIC_PATH, VIDEO_MERGE_PATH, TEMP_PATH};
        for (String d : dirs) {
            File f = new File(d);
            if (!f.exists() && !f.mkdirs()) {
                log.error("createAppPath fail path = " + d);
            }
        }
    }

    /**
     * Called after a forced wipe of the card: the folders are looked up again and recreated.
     */
    public static void clearExtSDPath() {
        initPaths();
        createAppPath();
    }

    /**
     * The device id, else the Android id when the id is not readable (Android 10 and later), else
     * a zero id, so that file names and the engine always get a value.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            log.warn("getIMEI fail: " + e);
        }
        if (StringUtils.isBlank(imei)) {
            imei = getAndroidId(context);
        }
        return StringUtils.isBlank(imei) ? "000000000000000" : imei;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's phone number, or "" when it cannot be read. */
    public static String getPhontNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the package (for example another map app) is installed. */
    public static boolean isAppAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
