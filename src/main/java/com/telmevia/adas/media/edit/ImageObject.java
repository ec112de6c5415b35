/*
 * Keeps one overlay item as a bitmap centred on (x, y); getBounds derives the drawn rectangle from
 * bitmap size and scale, and hit testing, drawing and the selection frame all use it, so a change
 * of scale or position affects all three together.
 */
package com.telmevia.adas.media.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker on the OperateView overlay: a bitmap drawn centred on (x, y) at a scale.
 */
public class ImageObject {
    protected Bitmap srcBm;
    protected float x;
    protected float y;
    protected float scale = 1.0f;
    protected boolean selected;

    public ImageObject(Bitmap srcBm, float x, float y) {
        this.srcBm = srcBm;
        this.x = x;
        this.y = y;
    }

    /**
     * Half-extents around the centre: a 100x40 bitmap at scale 2 centred on (50, 50) gives the
     * rectangle (-50, 10, 150, 90).
     */
    RectF getBounds() {
        float w = srcBm.getWidth() * scale / 2;
        float h = srcBm.getHeight() * scale / 2;
        return new RectF(x - w, y - h, x + w, y + h);
    }

    boolean contains(float px, float py) {
        return getBounds().contains(px, py);
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    void draw(Canvas canvas) {
        RectF bounds = getBounds();
        // A null source rectangle stretches the whole bitmap into the bounds, which is how scale
        // takes effect.
        canvas.drawBitmap(srcBm, null, bounds, null);
        if (selected) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(2);
            canvas.drawRect(bounds, frame);
        }
    }
}
