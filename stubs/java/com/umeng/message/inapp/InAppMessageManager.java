// Stand-in for the Umeng push SDK's in-app cards (com.umeng.message.inapp.InAppMessageManager),
// which no registry here serves. Plain: there are no cards, so showCardMessage only logs the label
// and shows nothing (so nothing is closed either).
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class InAppMessageManager {
    private static InAppMessageManager instance;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
        Log.d("InAppMessageManager", "showCardMessage " + label + " (no card)");
    }
}
