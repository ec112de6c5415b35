package com.telmevia.adas.media.edit;

import android.graphics.Bitmap;

/**
 * One entry of an edit grid (filter, music, sticker or scene): its label and thumbnail.
 */
public class DefaultDataEntity {
    private String name;
    private Bitmap bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
