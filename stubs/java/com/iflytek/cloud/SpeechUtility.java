// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.SpeechUtility), which no registry here
// serves. Plain: it keeps and logs the parameters.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        Log.d("SpeechUtility", "createUtility " + params);
        utility = new SpeechUtility(params);
        return utility;
    }
}
