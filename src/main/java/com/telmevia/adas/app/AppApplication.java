/*
 * Application entry point that prepares process-wide services before any activity runs. onCreate
 * publishes the instance, configures the image loader, starts push and configuration loading, then
 * starts the initialisation and GPS services. getResources is overridden so every caller gets
 * resources reset to a default configuration. Static builders supply image display options that
 * differ only in placeholder pictures and disk caching. attachBaseContext runs before onCreate, so
 * its reflection step is already in effect when onCreate begins.
 */
package com.telmevia.adas.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.telmevia.adas.R;
import com.telmevia.adas.service.GpsService;
import com.telmevia.adas.service.InitializeService;
import com.telmevia.adas.utils.PropertiesUtil;
import com.telmevia.jmqx.manager.PushAgentManager;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import me.weishu.reflection.Reflection;

public class AppApplication extends MultiDexApplication{

    public static AppApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Assigned first so that static callers can reach the app during the steps below. Any
            // exception skips the remaining steps and is only printed. ImageLoader is set up
            // before the other steps so that it is ready even if a later step fails.
            instance = this;
            initImageLoader();
            //初始化推送
            PushAgentManager.getInstance(this);
            //加载配置
            PropertiesUtil.onload();
            InitializeService.start(this);

            startGpsService();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, the earliest application hook, so its effect on reflection is
        // in place before onCreate or any component code runs.
        Reflection.unseal(base);
    }

    @Override
    public Resources getResources() {
        // Each call overwrites the shared Resources with a default Configuration, which has a font
        // scale of 1, so the system font-size setting does not change app text. The reset repeats
        // on every call, including calls made by the framework.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void initImageLoader() {
        //设置图片缓存路径
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, getFilesDir() + "/imageloader/Cache");
        L.writeLogs(false);
        LruDiskCache diskCache;
        try {
            // 50 * 1024 * 1024 is 52,428,800 bytes; past that, least recently used files are
            // evicted, and files are named by an MD5 hash of the image URI.
            diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            // Leaves the library to build its default cache with the size limit below.
            diskCache = null;
        }
        // The loader runs five threads at priority 7 and handles tasks first in, first out. The
        // memory cache holds 5 * 1024 * 1024 = 5,242,880 bytes and drops the largest bitmaps
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .threadPoolSize(5)
                .threadPriority(7)
                .memoryCache(new LargestLimitedMemoryCache(5 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCache(diskCache)
                .defaultDisplayImageOptions(getDefaultImageOptions())
                .imageDownloader(new BaseImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Always includes the placeholder picture; needCache only switches disk caching.
     */
    public static DisplayImageOptions getImageOptions(boolean needCache){
        return getImageOptions(needCache,true);
    }

    /**
     * Used for every display call that passes no options of its own: placeholders, memory cache
     * and disk cache all on.
     */
    private DisplayImageOptions getDefaultImageOptions() {
        return getImageOptions(true);
    }

    private void startGpsService(){
        Intent intent=new Intent(this, GpsService.class);
        // Started rather than bound, so GpsService is not tied to the lifetime of any caller.
        startService(intent);
    }

    public static DisplayImageOptions getImageOptions(boolean needCache,boolean needDefaultPic){
        DisplayImageOptions options;
        // Both branches share the caching, EXIF, sampling and bitmap settings; needDefaultPic only
        // adds bg_default_pic for loading, empty URI and failure. RGB_565 takes 2 bytes per pixel,
        // so a 1920 x 1080 image needs 4,147,200 bytes, which fits under the 5,242,880-byte memory
        // cache.
        if (needDefaultPic){
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bg_default_pic)
                    .showImageForEmptyUri(R.drawable.bg_default_pic)
                    .showImageOnFail(R.drawable.bg_default_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(needCache)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .build();
        }else {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(needCache)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .build();
        }
        return options;
    }
}
