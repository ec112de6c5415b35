/*
 * Stand-in for AMap's AMapNaviCross (com.amap.api.navi.model), which no registry here serves: the
 * enlarged picture of a junction. This engine has no junction pictures, so it never sends one.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
