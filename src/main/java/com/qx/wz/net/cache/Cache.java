/*
 * Static facade over three ChocolateCache files: a FIFO traveler tier, an inhabitant tier and an
 * optional storehouse tier for frequently read entries. Every public call first runs init, which
 * picks external storage or the app cache directory, sizes a capacity from that filesystem, splits
 * it 20/60/20 and opens the files. Until init succeeds, calls return null, false or 0. read
 * searches storehouse, inhabitant, then traveler and promotes hot inhabitant entries, while write
 * and remove pick tiers by type. Directory, factors, context and statistics only take effect at
 * init, so set them before the first call or after close.
 */
package com.qx.wz.net.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qx.wz.net.utils.Ulog;

import java.io.File;

public class Cache {
    private static final String TAG = "Cache";
    /**
     * An inhabitant entry whose mHeated count is 20 or more is copied into the storehouse the next
     * time read finds it.
     */
    private static final int UPGRADE_THRESHOLD = 20;
    private static final String DEFAULT_DIR = "chocolate";
    private static final String TRAVELER_FILE = "chocolate4traveler.cache";
    private static final String INHABITANT_FILE = "chocolate4inhabitan.cache";
    private static final String PERMANENT_FILE = "chocolate4permanent.cache";
    /**
     * Shares of the computed capacity for the traveler, inhabitant and storehouse files, adding up
     * to 1; the 20 MiB floor gives 4,194,304, 12,582,912 and 4,194,304 bytes.
     */
    private static final float TRAVELER_PROPORTION = 0.2f;
    private static final float INHABITANT_PROPORTION = 0.6f;
    private static final float PERMANENT_PROPORTION = 0.2f;
    /**
     * Divisor for the whole external volume: a 34,359,738,368-byte volume at factor 1 gives about
     * 168.4 million bytes, which is then split 20/60/20.
     */
    private static final int SDCARD_PROPORTION = 204;
    /**
     * Divisor for the app cache directory's filesystem: 8,589,934,592 bytes at factor 1 gives
     * 16,777,216, which is above the 5 MiB floor.
     */
    private static final int APPCACHE_PROPORTION = 512;
    /**
     * Floors applied after the division, so small storage still gets at least 20 MiB on the
     * external path and 5 MiB in the app cache directory.
     */
    private static final int MIN_SDCARD_CAPACITY = 20 * 1024 * 1024;//20M
    private static final int MIN_APPCACHE_CAPACITY = 5 * 1024 * 1024;//5M
    /**
     * 旅行者
     */
    public static final int TRAVELERS_CACHE = 1;
    /**
     * 居民
     */
    public static final int INHABITANTS_CACHE = 2;

    private static String sCacheDir = null;
    private static ChocolateCache sTravelerCache = null;
    private static ChocolateCache sInhabitantCache = null;
    private static ChocolateCache sStorehouse = null;
    private static CacheStatistics sStatistics = null;
    private static ChocolateCacheStatistics sChocolateStatistics = null;
    private static boolean sInited = false;
    /**
     * Set by supportMultiProcess; it adds a per-process subdirectory and is required for the app
     * cache fallback, so without it a missing external volume leaves the cache uninitialized.
     */
    private static Context sContext = null;
    /**
     * Fractions of each location's size used before the divisor; an sdcard factor of 0 skips
     * external storage and sends init to the app cache directory.
     */
    private static float sSdcardFactor = 1;
    private static float sAppCacheFactor = 1;

    /**
     * Matches this process's pid among the running processes; when none matches it returns null,
     * and the files then go directly under the base directory.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if(appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * 设置缓存目录
     *
     * @param dir 缓存目录
     */
    public static void setCacheDir(String dir) {
        sCacheDir = dir;
    }

    /**
     * 支持sdk多进程，默认不支持多进程
     *
     * @param context ctx
     */
    public static void supportMultiProcess(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 设置SD卡利用比率，默认全部利用
     *
     * @param sdcardFactor [0-1]
     */
    public static void setSdcardFactor(float sdcardFactor) {
        sSdcardFactor = sdcardFactor;
    }

    /**
     * 设置app自身cache目录利用比率，默认全部利用
     *
     * @param cacheFactor [0-1]
     */
    public static void setAppCacheFactor(float cacheFactor) {
        sAppCacheFactor = cacheFactor;
    }

    /**
     * 设置缓存统计，此操作必须在任何对缓存的操作之前执行
     *
     * @param statistics 统计，null表示不统计
     */
    public static synchronized void setStatistics(CacheStatistics statistics) {
        // Ignored while the cache is initialized, so a listener must be set before the first cache
        // call or after close.
        if (!sInited) {
            sStatistics = statistics;
        }
    }

    /**
     * 从缓存读取字节流数据
     *
     * @param key   键值
     * @param type  分类
     * @return ChocolateCache.CacheObject {@link ChocolateCache.CacheObject}
     */
    public static ChocolateCache.CacheObject read(String key, int type) {
        // A failed init or an empty key returns null before the try, so no hit or miss is reported
        // for it.
        if (!init() || TextUtils.isEmpty(key)) {
            return null;
        }
        ChocolateCache.CacheObject o = null;
        try {
            // Lookup order is storehouse, inhabitant, traveler; type does not pick a tier here and
            // is passed to each tier in the position where write passes the category.
            if (null != sStorehouse) {
                o = sStorehouse.read(key, type);
            }
            if (null != o) {
                return o;
            } else {
                o = sInhabitantCache.read(key, type);
                if (null != o) {
                    // Promotion copies the hot entry into the storehouse and leaves it in the
                    // inhabitant tier too; the result of that storehouse write is ignored and the
                    // entry is still returned.
                    if (o.mHeated >= UPGRADE_THRESHOLD && null != sStorehouse) {
                        sStorehouse.write(key, type, o.mData, o.mDescription);
                    }
                    return o;
                } else {
                    o = sTravelerCache.read(key, type);
                    return o;
                }
            }
        } finally {
            // Runs after whichever return fired and reports one hit or miss per lookup, however
            // many tiers were searched.
            if (null != sStatistics) {
                if (null != o) {
                    sStatistics.hitProportion(true);
                } else {
                    sStatistics.hitProportion(false);
                }
            }
        }
    }

    /**
     * 从缓存读取字节流数据
     *
     * @param key 键值
     * @return ChocolateCache.CacheObject {@link ChocolateCache.CacheObject}
     */
    public static ChocolateCache.CacheObject read(String key) {
        return Cache.read(key, 0);
    }

    /**
     * 查找所有相同key下的不同分类的缓存是否存在
     *
     * @param key 键值
     * @return 所有存在的分类
     */
    public static int[] hasCategorys(String key) {
        if (!init()) {
            return null;
        }
        // Results are joined in traveler, inhabitant, storehouse order with no de-duplication, so
        // a category held in two tiers appears twice: {0} and {0,3} give {0,0,3}.
        int[] tCategory = sTravelerCache.hasCategorys(key);
        int[] iCategory = sInhabitantCache.hasCategorys(key);
        int[] sCategory = null;
        if (null != sStorehouse) {
            sCategory = sStorehouse.hasCategorys(key);
        }
        int total = 0;
        if (null != tCategory) {
            total += tCategory.length;
        }
        if (null != iCategory) {
            total += iCategory.length;
        }
        if (null != sCategory) {
            total += sCategory.length;
        }
        // A null result, not an empty array, means that no tier holds the key.
        if (0 == total) {
            return null;
        }
        int[] categorys = new int[total];
        int offset = 0;
        if (null != tCategory) {
            System.arraycopy(tCategory, 0, categorys, offset, tCategory.length);
            offset += tCategory.length;
        }
        if (null != iCategory) {
            System.arraycopy(iCategory, 0, categorys, offset, iCategory.length);
            offset += iCategory.length;
        }
        if (null != sCategory) {
            System.arraycopy(sCategory, 0, categorys, offset, sCategory.length);
        }
        return categorys;
    }

    /**
     * 删除指定key,分类的缓存
     *
     * @param key      键值
     * @param category 分类
     * @return 删除是否成功
     */
    public static boolean remove(String key, int category, int type) {
        if (!init()) {
            return false;
        }
        if (type == TRAVELERS_CACHE) {
            return sTravelerCache.remove(key, category);
        } else {
            boolean res = true;
            if (null != sStorehouse) {
                res = sStorehouse.remove(key, category);
            }
            // Both tiers are cleared: ChocolateCache.remove also answers true for an absent key.
            return sInhabitantCache.remove(key, category) && res;
        }
    }

    /**
     * 删除指定key的缓存
     *
     * @param key 键值
     * @return 删除是否成功
     */
    public static boolean remove(String key, int type) {
        return Cache.remove(key, 0, type);
    }

    /**
     * 向缓存写入字节流数据
     *
     * @param key         键值
     * @param category    分类
     * @param data        字节数组数据
     * @param description 字节描述
     * @return 写入是否成功
     */
    public static boolean write(String key, int category, byte[] data,
                                byte[] description, int type) {
        if (!init()) {
            return false;
        }
        // New non-traveler entries go to the inhabitant tier; the storehouse is written only when
        // it already holds that key and category, so entries reach it only through promotion in
        // read.
        if (type == TRAVELERS_CACHE) {
            return sTravelerCache.write(key, category, data, description);
        } else {
            boolean res = false;
            if (null != sStorehouse) {
                res = sStorehouse.hasCache(key, category);
            }
            if (res) {
                res = sStorehouse.write(key, category, data, description);
            } else {
                res = sInhabitantCache.write(key, category, data, description);
            }
            return res;
        }
    }

    /**
     * 向缓存写入字节流数据
     *
     * @param key         键值
     * @param data        字节数组数据
     * @param description 字节描述
     * @return 写入是否成功
     */
    public static boolean write(String key, byte[] data, byte[] description, int type) {
        // Category 0 matches what read(key) and remove(key, type) use, so these overloads address
        // the same entries.
        return Cache.write(key, 0, data, description,type);
    }

    /**
     * 向缓存写入字节流数据
     *
     * @param key         键值
     * @param data        字节数组数据
     * @return 写入是否成功
     */
    public static boolean write(String key, byte[] data,int type) {
        return Cache.write(key, 0, data, null,type);
    }

    /**
     * 清空当前缓存
     *
     * @return 是否清空成功
     */
    public static boolean clear() {
        if (!init()) {
            return false;
        }
        // An absent storehouse counts as cleared; the result is true only when every tier that is
        // called reports success.
        boolean a = (null != sStorehouse ? sStorehouse.clear() : true);
        return a && sTravelerCache.clear() && sInhabitantCache.clear();
    }

    /**
     * 返回当前缓存使用的数据量
     *
     * @return 使用量
     */
    public static long getCacheSize() {
        if (!init()) {
            return 0;
        }
        long size = 0;
        if (null != sStorehouse) {
            size += sStorehouse.getCacheSize();
        }
        size += sTravelerCache.getCacheSize() + sInhabitantCache.getCacheSize();
        return size;
    }

    /**
     * 关闭cache,如果进程关闭，必须调用此函数以关闭文件句柄
     */
    public static synchronized void close() {
        // Clearing the flag first makes the next cache call rerun init, which reopens the files
        // with the current directory, factors and context.
        sInited = false;
        if (null != sStorehouse) {
            sStorehouse.close();
        }
        if (null != sTravelerCache) {
            sTravelerCache.close();
        }
        if (null != sInhabitantCache) {
            sInhabitantCache.close();
        }
    }

    /**
     * Synchronized, and it returns at once while sInited is true; a failed attempt leaves the flag
     * false, so the next public call tries again.
     */
    private static synchronized boolean init() {
        if (sInited) {
            return true;
        }
        String dir = sCacheDir;
        // Created once and shared by all three tiers, including across reinitialization after
        // close.
        if (sChocolateStatistics == null) {
            sChocolateStatistics = new ChocolateCacheStatistics();
        }

        String status = Environment.getExternalStorageState();
        long capacity;
        // 外部存储可用且允许使用时放在SD卡上，否则退回到app自身的cache目录
        if (null != status && status.equals("mounted") && sSdcardFactor != 0) {
            String dirSD = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(dirSD);
            long blockSize = (long)stat.getBlockSize();
            // getBlockCount returns an int, but multiplying it by the long blockSize makes the
            // product a long.
            capacity = stat.getBlockCount() * blockSize;
            capacity = (long)((float)capacity * sSdcardFactor / SDCARD_PROPORTION);
            if(capacity < MIN_SDCARD_CAPACITY) {
                capacity = MIN_SDCARD_CAPACITY;
            }

            long travelercapacity = (long)((float)capacity * TRAVELER_PROPORTION);
            long inhabitantcapacity = (long)((float)capacity * INHABITANT_PROPORTION);
            long permanentcapacity = (long)((float)capacity * PERMANENT_PROPORTION);
            Ulog.i("Cache", "sdcard dir; traveler size：" + travelercapacity + " inhabitant size: " + inhabitantcapacity + " permanent size: " + permanentcapacity);
            String base = null;
            File fBase = null;
            File fTraveler = null;
            File fInhabitant = null;
            File fPermanent = null;
            String df = DEFAULT_DIR;
            if(null != dir) {
                df = dir;
            }

            // Files are placed at volume/dir-or-chocolate/[process name]/tier file; the process
            // subdirectory gives each process its own files.
            base = dirSD + File.separator + df;
            fBase = new File(base);
            if (null != sContext) {
                String processName = getProcessName(sContext);
                if (null != processName) {
                    fBase = new File(fBase, processName);
                }
            }

            fTraveler = new File(fBase, TRAVELER_FILE);
            fInhabitant = new File(fBase, INHABITANT_FILE);
            fPermanent = new File(fBase, PERMANENT_FILE);
            // Capacities are narrowed to int for open; the storehouse may fail to open without
            // blocking init, since every use checks it for null.
            sInhabitantCache = ChocolateCache.open(fInhabitant.getAbsolutePath(), (int)inhabitantcapacity);
            sTravelerCache = ChocolateCache.open(fTraveler.getAbsolutePath(), (int)travelercapacity);
            sStorehouse = ChocolateCache.open(fPermanent.getAbsolutePath(), (int)permanentcapacity);
            if (null != sTravelerCache) {
                // Only the traveler tier is switched to FIFO eviction.
                sTravelerCache.set2FIFO(true);
                sTravelerCache.setStatistics(sChocolateStatistics);
            }

            if(null != sInhabitantCache) {
                sInhabitantCache.setStatistics(sChocolateStatistics);
            }

            if(null != sStorehouse) {
                sStorehouse.setStatistics(sChocolateStatistics);
            }

            // Init counts as done only when both the traveler and the inhabitant files opened.
            if(null != sInhabitantCache && null != sTravelerCache) {
                sInited = true;
            }

            return sInited;
        } else {
            // The app cache fallback needs a context from supportMultiProcess and a nonzero app
            // cache factor; otherwise init reports false and public calls return null, false or 0.
            if(null != sContext) {
                if(sAppCacheFactor != 0.0F && sContext.getCacheDir() != null) {
                    String appCacheDir = sContext.getCacheDir().getAbsolutePath();
                    StatFs stat = new StatFs(appCacheDir);
                    long blockSize = (long)stat.getBlockSize();
                    capacity = stat.getBlockCount() * blockSize;
                    capacity = (long)((float)capacity * sAppCacheFactor / APPCACHE_PROPORTION);
                    if(capacity < MIN_APPCACHE_CAPACITY) {
                        capacity = MIN_APPCACHE_CAPACITY;
                    }

                    long travelercapacity = (long)((float)capacity * TRAVELER_PROPORTION);
                    long inhabitantcapacity = (long)((float)capacity * INHABITANT_PROPORTION);
                    long permanentcapacity = (long)((float)capacity * PERMANENT_PROPORTION);
                    Ulog.i("Cache", "app cache dir;traveler size：" + travelercapacity + " inhabitant size: " + inhabitantcapacity + " permanent size: " + permanentcapacity);
                    String base = null;
                    File fBase = null;
                    File fTraveler = null;
                    File fInhabitant = null;
                    File fPermanent = null;
                    String df = DEFAULT_DIR;
                    if(null != dir) {
                        df = dir;
                    }

                    base = appCacheDir + File.separator + df;
                    fBase = new File(base);
                    if(null != sContext) {
                        String processName = getProcessName(sContext);
                        if(null != processName) {
                            fBase = new File(fBase, processName);
                        }
                    }

                    fTraveler = new File(fBase, TRAVELER_FILE);
                    fInhabitant = new File(fBase, INHABITANT_FILE);
                    fPermanent = new File(fBase, PERMANENT_FILE);
                    sInhabitantCache = ChocolateCache.open(fInhabitant.getAbsolutePath(), (int)inhabitantcapacity);
                    sTravelerCache = ChocolateCache.open(fTraveler.getAbsolutePath(), (int)travelercapacity);
                    sStorehouse = ChocolateCache.open(fPermanent.getAbsolutePath(), (int)permanentcapacity);
                    if(null != sTravelerCache) {
                        sTravelerCache.set2FIFO(true);
                        sTravelerCache.setStatistics(sChocolateStatistics);
                    }

                    if(null != sInhabitantCache) {
                        sInhabitantCache.setStatistics(sChocolateStatistics);
                    }

                    if(null != sStorehouse) {
                        sStorehouse.setStatistics(sChocolateStatistics);
                    }

                    if(null != sInhabitantCache && null != sTravelerCache) {
                        sInited = true;
                    }

                    return sInited;
                } else {
                    return sInited;
                }
            } else {
                return sInited;
            }
        }
    }

    /**
     * Per-tier statistics sink: hitProportion does nothing because read reports hits itself, and
     * timings go to whatever sStatistics holds at call time, being dropped while it is null.
     */
    static class ChocolateCacheStatistics implements CacheStatistics {
        ChocolateCacheStatistics() {
        }

        public void hitProportion(boolean hit) {
        }

        public void readPerformace(long ms) {
            if(null != Cache.sStatistics) {
                Cache.sStatistics.readPerformace(ms);
            }

        }

        public void writePerformace(long msrot, long msin) {
            if(null != Cache.sStatistics) {
                Cache.sStatistics.writePerformace(msrot, msin);
            }

        }
    }
}
