package com.telmevia.adas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Picture helpers: the logo and time stamp drawn on captured and alarm pictures, video
 * thumbnails, and gallery image loading through universal-image-loader.
 */
public class ImageUtils {

    private static final Logger log = Logger.getLogger(ImageUtils.class);

    /** Thumbnail edge in pixels for gallery grids. */
    public static final int DEFAULT_SIZE = 200;

    private static final String LOGO = "JIMU ADAS";

    public static Drawable resToDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Bounds are needed because callers use setCompoundDrawables.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy with the logo at the top left and the current time at the bottom right; null on failure. */
    public static Bitmap drawLogoAndTime(Bitmap src) {
        return drawLogoAndTimeAndOSD(src, null, null);
    }

    /**
     * As drawLogoAndTime, plus the osd text (speed and data) at the bottom left. eventType names
     * the picture's purpose and is not drawn.
     */
    public static Bitmap drawLogoAndTimeAndOSD(Bitmap src, String osd, String eventType) {
        if (src == null) {
            return null;
        }
        try {
            Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            float textSize = Math.max(12, dst.getHeight() / 24f);
            paint.setTextSize(textSize);
            canvas.drawText(LOGO, textSize / 2, textSize * 1.5f, paint);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            float timeWidth = paint.measureText(time);
            canvas.drawText(time, dst.getWidth() - timeWidth - textSize / 2, dst.getHeight() - textSize / 2, paint);
            if (!StringUtils.isEmpty(osd)) {
                canvas.drawText(osd, textSize / 2, dst.getHeight() - textSize / 2, paint);
            }
            return dst;
        } catch (Exception e) {
            log.error("drawLogoAndTime error", e);
            return null;
        }
    }

    /** Draws the logo and time onto the alarm picture file in place. */
    public static void drawLogo2WarningPicture(String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        Bitmap dst = drawLogoAndTime(src);
        if (dst != null) {
            saveJpeg(dst, path, 90);
        }
    }

    /** Saves a frame of a finished recording as its thumbnail (FileUtils.getRecordVideoJpgPath). */
    public static void saveThumbnail2(String videoPath) {
        Bitmap thumb = ThumbnailUtil.getVideoThumbnail(videoPath, 320, 180, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            saveJpeg(thumb, FileUtils.getRecordVideoJpgPath(videoPath), 80);
        }
    }

    private static void saveJpeg(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            log.error("save picture error path = " + path, e);
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * A gallery thumbnail of a "file://" uri. A video without its thumbnail jpg gets a frame read
     * on a worker thread; it is shown only if the view's tag still holds the uri.
     */
    public static void loadThumbnailBitmap(final String uri, final ImageView imageView, final int size,
                                           ImageLoadingListener listener) {
        if (uri != null && uri.endsWith(".mp4")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = uri.startsWith("file://") ? uri.substring(7) : uri;
                    final Bitmap bmp = ThumbnailUtil.getVideoThumbnail(path, size, size,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bmp != null && uri.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bmp);
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options(true, ImageScaleType.EXACTLY), listener);
    }

    public static void loadThumbnailImage(String uri, ImageView imageView, boolean cacheInMemory) {
        ImageLoader.getInstance().displayImage(uri, imageView, options(cacheInMemory, ImageScaleType.EXACTLY));
    }

    public static void loadTrueImage(String uri, ImageView imageView, boolean cacheInMemory) {
        ImageLoader.getInstance().displayImage(uri, imageView, options(cacheInMemory, ImageScaleType.NONE_SAFE));
    }

    private static DisplayImageOptions options(boolean cacheInMemory, ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .considerExifParams(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
