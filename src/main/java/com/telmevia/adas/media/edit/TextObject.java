/*
 * Starts each text item with a 1x1 placeholder bitmap so bounds and hit tests work before commit;
 * commit draws the current text in white at 48 px into a bitmap sized to fit it and swaps that in
 * as srcBm, which setText alone does not change.
 */
package com.telmevia.adas.media.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text item on the overlay. setText changes the text; commit renders it into the item's bitmap.
 */
public class TextObject extends ImageObject {
    private static final float TEXT_SIZE = 48f;
    private String text;

    public TextObject(String text, float x, float y) {
        super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), x, y);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void commit() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Both sides are kept at least 1 because Bitmap.createBitmap rejects a zero size, as an
        // empty text would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Placing the baseline at -ascent puts the tops of the tallest glyphs at y 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        srcBm = bitmap;
    }
}
