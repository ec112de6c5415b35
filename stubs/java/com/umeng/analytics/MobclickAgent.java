// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry here
// serves. Plain: it records each session, page and event in the log and keeps nothing else.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.d(TAG, "onEventValue " + eventId + " " + map + " value=" + value);
    }
}
