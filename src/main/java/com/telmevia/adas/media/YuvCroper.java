package com.telmevia.adas.media;

import android.graphics.RectF;

/**
 * Cuts a rectangle out of planar YUV 4:2:0 frames (YV12 or I420: a Y plane, then two quarter-size
 * chroma planes, no row padding). The rectangle is given as fractions of the frame; its top, left
 * and width are made even and its height a multiple of 4, so the chroma rows line up. The planes
 * keep their order, so the result is in the same format as the input.
 */
public class YuvCroper {
    public static final int YUV_420P = 0;

    private final int width;
    private final int height;
    private final int left;
    private final int top;
    private final int cropWidth;
    private final int cropHeight;

    public YuvCroper(int fmt, int width, int height, RectF crop) {
        if (fmt != YUV_420P) {
            throw new IllegalArgumentException("unsupported yuv format " + fmt);
        }
        this.width = width;
        this.height = height;
        this.left = Math.round(crop.left * width) & ~1;
        this.top = Math.round(crop.top * height) & ~1;
        int w = Math.round((crop.right - crop.left) * width) & ~1;
        int h = Math.round((crop.bottom - crop.top) * height / 4.0f) * 4;
        this.cropWidth = Math.max(2, Math.min(w, width - left));
        this.cropHeight = Math.max(4, Math.min(h, (height - top) & ~3));
    }

    /**
     * Returns cropWidth x cropHeight planar YUV. A frame smaller than width x height x 3/2 gives
     * an all-zero result, which JMCameraManager does not send.
     */
    public byte[] crop(byte[] yuv) {
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        if (yuv == null || yuv.length < width * height * 3 / 2) {
            return out;
        }
        copyPlane(yuv, 0, width, left, top, cropWidth, cropHeight, out, 0);
        int chromaSize = (width / 2) * (height / 2);
        int outChroma = (cropWidth / 2) * (cropHeight / 2);
        int outOffset = cropWidth * cropHeight;
        for (int plane = 0; plane < 2; plane++) {
            copyPlane(yuv, width * height + plane * chromaSize, width / 2, left / 2, top / 2,
                    cropWidth / 2, cropHeight / 2, out, outOffset + plane * outChroma);
        }
        return out;
    }

    private static void copyPlane(byte[] src, int srcOffset, int srcStride, int x, int y, int w, int h,
                                  byte[] dst, int dstOffset) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(src, srcOffset + (y + row) * srcStride + x, dst, dstOffset + row * w, w);
        }
    }
}
