package com.telmevia.adas.media.edit.Epeditor;

/**
 * A picture drawn over a video: its file, top-left corner and size in video pixels; an animated
 * picture (GIF) loops for as long as the video runs.
 */
public class EpDraw {
    final String picPath;
    final int x;
    final int y;
    final float width;
    final float height;
    final boolean isAnimation;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean isAnimation) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.isAnimation = isAnimation;
    }
}
