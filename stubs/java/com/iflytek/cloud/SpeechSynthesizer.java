// Stand-in for the iFlytek MSC SDK's text-to-speech (com.iflytek.cloud.SpeechSynthesizer), which
// no registry here serves. Plain: no sound; init answers success, and startSpeaking logs the text
// and reports begin and completion through the listener, on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        Log.i(TAG, "speak: " + text + " " + parameters);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        Log.d(TAG, "stopSpeaking");
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
