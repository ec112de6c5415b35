// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which no registry here serves.
// Plain: registration answers success with a device token made here, alias calls answer success,
// both on the main looper; the rest only logs.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The token is made anew for each process, so the app sees a different one on every launch,
     * unlike Umeng's, which stays with the install.
     */
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
        Log.d(TAG, "setResourcePackageName " + packageName);
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setDisplayNotificationNumber(int number) {
        Log.d(TAG, "setDisplayNotificationNumber " + number);
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        answer("addAlias " + alias + " (" + type + ")", callBack);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        answer("deleteAlias " + alias + " (" + type + ")", callBack);
    }

    private void answer(final String message, final UTrack.ICallBack callBack) {
        Log.d(TAG, message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, message);
            }
        });
    }
}
