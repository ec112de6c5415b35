package com.telmevia.adas.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The stack of open activities, so that the whole app can be closed at once.
 */
public class AppManager {

    public static Stack<Activity> activityStack = new Stack<Activity>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Closes the app: finishes every activity on the stack, then ends the process. */
    public void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
