package com.telmevia.adas.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BrightnessUtils {

    /** Sets the brightness of the activity's window, in percent (0-100). */
    public static void setCurWindowBrightness(Context context, int percent) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0.01f, Math.min(100, percent) / 100f);
        activity.getWindow().setAttributes(lp);
    }
}
