/*
 * Stand-in for AMap's DriveWayView (com.amap.api.navi.view), which no registry here serves: the
 * lane picture of a junction. A plain View here; it keeps the lane data it is given.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DriveWayView extends View {
    private byte[] laneBackgroundInfo;
    private byte[] laneRecommendedInfo;

    public DriveWayView(Context context) {
        super(context);
    }

    public DriveWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DriveWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadDriveWayBitmap(byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        this.laneBackgroundInfo = laneBackgroundInfo;
        this.laneRecommendedInfo = laneRecommendedInfo;
    }
}
