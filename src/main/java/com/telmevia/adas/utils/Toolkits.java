/*
 * Thin wrappers around the analytics SDK, Toast, Log, the soft keyboard and view animation, plus
 * formatters that turn metres and seconds into Chinese distance and duration text. Each method
 * stands alone. The only shared state is the static last-click time behind isFastDoubleClick,
 * which every caller in the process shares.
 */
package com.telmevia.adas.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the screens: analytics events, toasts, logging, keyboard, distance and
 * duration text.
 */
public class Toolkits {

    private static final long DOUBLE_CLICK_MS = 500;
    /**
     * Static, so all screens share one clock; zero means no click has been seen yet, which makes
     * the very first call return false.
     */
    private static long lastClickTime;

    /** An analytics event with a label. */
    public static void MobclickAgentEvent(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    /** An analytics event with one attribute. */
    public static void MobclickAgentEvent(Context context, String event, String key, String value) {
        // A one-entry map lets the attribute form use the SDK's map overload of onEvent.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static String getSystemVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** A route length: "800米" under a kilometre, else kilometres with one decimal, "12.3公里". */
    public static String getKm(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        // Example: 12345 m gives 12.345, formatted with one decimal as "12.3公里"; exactly 1000 m
        // gives "1.0公里".
        return new DecimalFormat("0.0").format(metres / 1000.0) + "公里";
    }

    /** A route duration: "25分钟", or "1小时5分钟" from an hour on; under a minute counts as 1. */
    public static String getTime(int seconds) {
        // Rounds up to whole minutes: 61 s gives 120 / 60 = 2, and 0 s gives 0 but is raised to 1.
        int minutes = Math.max(1, (seconds + 59) / 60);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        // Example: 3900 s is 65 minutes, so "1小时5分钟"; 3600 s is 60 minutes, and the zero remainder
        // drops the minute part to give "1小时".
        return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }

    /** True for a second click within half a second of the previous one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MS;
        // Updated on every call, fast or not, so each click is measured against the click just
        // before it: clicks at 1000 ms and 1300 ms give 300 < 500, so true.
        lastClickTime = now;
        return fast;
    }

    /** Spins the view until hideLoadingView. */
    public static void showLoadingView(Context context, ImageView view) {
        // Pivots at half the view's own width and height, so the image turns about its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // Repeats with a linear interpolator, one turn per second at constant speed, until
        // clearAnimation in hideLoadingView stops it.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void hideLoadingView(ImageView view) {
        view.clearAnimation();
    }

    public static void openKeyboard(Context context, EditText editText) {
        // Focuses the field first so the input method has a focused view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides by the field's window token, so the field must be attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
