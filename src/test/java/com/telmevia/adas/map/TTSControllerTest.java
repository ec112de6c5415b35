/*
 * Checks that TTSController speaks queued texts one after another. What was spoken is read from
 * Robolectric's ShadowLog for the SpeechSynthesizer tag, and the main looper is run step by step
 * so that each assert sees only the texts started so far.
 */
package com.telmevia.adas.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TTSControllerTest {

    /**
     * Collects the text from each "speak: " log message: it starts at index 7, the length of that
     * prefix, and stops at the next space. A text containing a space would be cut short there. If
     * no space follows, indexOf returns -1 and substring throws. WeatherExecutorTest uses this
     * too.
     */
    static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            if (item.msg.startsWith("speak: ")) texts.add(item.msg.substring(7, item.msg.indexOf(' ', 7)));
        }
        return texts;
    }

    @Test
    public void textsArrivingWhileSpeakingAreSpokenInTurn() {
        TTSController tts = TTSController.getInstance();
        tts.init(RuntimeEnvironment.getApplication());
        // Running the looper after init lets the engine finish setting up before the first text.
        shadowOf(Looper.getMainLooper()).idle();
        tts.playText("前方路口右转");
        shadowOf(Looper.getMainLooper()).runOneTask(); // the engine begins the first text
        tts.playText("限速六十");
        tts.playText("注意前车");
        // Three texts were given, but only the first has been spoken.
        assertEquals("[前方路口右转]", spoken().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the looper speaks the queued texts in the order they were given.
        assertEquals("[前方路口右转, 限速六十, 注意前车]", spoken().toString());
    }

    @Test
    public void aSecondTextWaitsForTheFirstBeforeTheEngineBegins() {
        TTSController tts = TTSController.getInstance();
        tts.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        tts.playText("前方路口右转");
        tts.playText("限速六十");
        // The second text is not started until the main looper runs, even though no task was
        // stepped in between.
        assertEquals("[前方路口右转]", spoken().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[前方路口右转, 限速六十]", spoken().toString());
    }
}
