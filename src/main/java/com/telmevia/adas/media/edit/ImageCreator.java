package com.telmevia.adas.media.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the filter base picture ("file://" path or plain path) off the main thread and renders
 * one thumbnail per DefaultData filter. Results come back on the main thread: preload, then
 * getDisplayImage with the picture, then getSmallImage with the thumbnails. Without OpenGL ES
 * the thumbnails fall back to the unfiltered picture under each filter's name. If the picture
 * cannot be decoded, getDisplayImage gets null and getSmallImage gets an empty list.
 */
public abstract class ImageCreator {
    private static final String TAG = "ImageCreator";
    private static final String FILE_SCHEME = "file://";

    public abstract void preload();

    public abstract void getDisplayImage(Bitmap bitmap);

    public abstract void getSmallImage(List<DefaultDataEntity> list);

    public void loadImage(String uri) {
        final String path = uri.startsWith(FILE_SCHEME) ? uri.substring(FILE_SCHEME.length()) : uri;
        final Handler main = new Handler(Looper.getMainLooper());
        preload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    Log.e(TAG, "cannot decode " + path);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            getDisplayImage(null);
                            getSmallImage(new ArrayList<DefaultDataEntity>());
                        }
                    });
                    return;
                }
                final List<DefaultDataEntity> small = smallImages(bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        getDisplayImage(bitmap);
                        getSmallImage(small);
                    }
                });
            }
        }, TAG).start();
    }

    private static List<DefaultDataEntity> smallImages(Bitmap bitmap) {
        try {
            return DefaultData.getfilterSmallPic(appContext(), bitmap);
        } catch (Exception e) {
            Log.e(TAG, "filter thumbnails need OpenGL ES 2: " + e);
        }
        List<DefaultDataEntity> plain = new ArrayList<DefaultDataEntity>();
        for (FilterEffect effect : DefaultData.filters) {
            DefaultDataEntity entity = new DefaultDataEntity();
            entity.setName(effect.getTitle());
            entity.setBitmap(bitmap);
            plain.add(entity);
        }
        return plain;
    }

    /** The application context; the callers give none, and GPUImage needs one. */
    private static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
