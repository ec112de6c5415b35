package com.telmevia.adas.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The live camera preview surface of the drive screens. JMCameraManager draws the preview into
 * this view's holder (setDisplayWindow); the screens pass their lifecycle on so the screen stays
 * on only while the preview runs.
 */
public class VideoPlayer extends SurfaceView {

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        setKeepScreenOn(true);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    public void onDestroy() {
        onPause();
    }
}
