package com.telmevia.adas.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ThumbnailUtil {

    /** A frame of the video scaled to width x height, or null when none can be read. */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
