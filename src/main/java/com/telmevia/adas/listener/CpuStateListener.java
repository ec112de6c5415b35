/*
 * Samples CPU load and temperature on a dedicated background thread every five seconds, posts each
 * sample to the event bus on the UI thread, and switches the app into low energy mode after a long
 * run of high temperatures. getInstance must be called with an Activity before
 * startBackgroundThread, because the tracker callback uses the stored Activity for analytics and
 * for runOnUiThread. startBackgroundThread and stopBackgroundThread are paired through the tracker
 * field, which also serves as the running flag. The high-temperature counter and the one-shot
 * warning flag are static, so every start/stop cycle shares them.
 */
package com.telmevia.adas.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.telmevia.adas.Constants;
import com.telmevia.adas.device.JmProcessCpuTracker;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.eventbus.CpuEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CpuStateListener {
    private static final String TAG = CpuStateListener.class.getSimpleName();
    /**
     * Replaced on every getInstance call, so the tracker callback always reports through the most
     * recently supplied Activity.
     */
    private static Activity mContext;
    private static final Logger log = Logger.getLogger(TAG);

    private static final int DELAY_TIME = 5000;

    private HandlerThread mThread;
    private Handler mhandler;
    private JmCpuTracker tracker = null;

    private static CpuStateListener INSTANCE;

    private CpuStateListener () {}

    public static CpuStateListener getInstance(Activity activity) {

        mContext = activity;
        if (INSTANCE == null) {
            INSTANCE = new  CpuStateListener();
        }

        return INSTANCE;
    }

    public void startBackgroundThread() {
        // Because the tracker doubles as the running flag, a second call while running does
        // nothing, so only one thread and one polling loop exist.
        if (tracker == null) {
            tracker = new JmCpuTracker();
            tracker.init();
            Log.e(TAG, "CPU THREAD INIT!");
            mThread = new HandlerThread("CpuStateListener");
            mThread.start();
            Log.e(TAG, "CPU THREAD START!");
            mhandler = new Handler(mThread.getLooper());
            // The first sample runs DELAY_TIME ms after start, and the runnable then reposts
            // itself.
            mhandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tracker != null) {
                        try {
                            tracker.update();
                        } catch (Exception e) {
                            log.error("threadError", e);
                        } finally {
                            // Reposting in finally keeps the 5 s loop alive even when update
                            // throws; the loop ends only when the looper quits.
                            mhandler.postDelayed(this, DELAY_TIME);
                        }
                    }
                }
            }, DELAY_TIME);

            log.info("CpuListener start BackgroundThread~~~");
            log.info("Cpu state listener start....");
        }
    }

    public void stopBackgroundThread() {
        if (tracker != null && mThread != null) {
            // quitSafely delivers messages already due but drops delayed ones, so the reposted
            // sampler stops; join then blocks the caller until the thread has exited.
            mThread.quitSafely();
            try {
                mThread.join();

                // Fields are cleared only after join returns. If join is interrupted they stay
                // set, and startBackgroundThread keeps treating the listener as running.
                mThread = null;
                mhandler = null;
                tracker = null;

                log.info("CpuListener stop BackgroundThread~~~");
                log.info("Cpu state listener stop!");
            } catch (InterruptedException e) {
                log.error("stopBackgroundThread Failure!", e);
            }
        }
    }

    /**
     * Static, so the count and the flag survive stop/start and are shared by every tracker
     * instance.
     */
    private static int highTempCount = 0;
    private static boolean hasWarnVoice = false;

    private static final class JmCpuTracker extends JmProcessCpuTracker {

        public JmCpuTracker() {
            super(false);
        }

        @Override
        public void onLoadChanged() {
            final int cpu = (int) getTotalCpuPercent();
            final int temp = (int) getLastCpuTempValue();


            Log.d(TAG, "TotalCpuPercent " + cpu);
            Log.d(TAG, "LastCpuTempValue " + temp);

            Log.d(TAG, "LastIdleTime " + super.getLastIdleTime());
            Log.d(TAG, "LastIoWaitTime " + super.getLastIoWaitTime());
            Log.d(TAG, "LastIrqTime " + super.getLastIrqTime());
            Log.d(TAG, "LastSoftIrqTime " + super.getLastSoftIrqTime());
            Log.d(TAG, "LastSystemTime " + super.getLastSystemTime());
            Log.d(TAG, "LastUserTime " + super.getLastUserTime());

            // Counts consecutive readings above 65, and any reading at or below 65 resets the
            // count to zero. The 181st consecutive high reading triggers the switch; for example,
            // 180 hot readings followed by one at 65 start the count over.
            if (temp > 65) {
                highTempCount ++;
                if (highTempCount > 180 && !hasWarnVoice) {

                    // If low energy mode is already on, only the flag is latched. Otherwise the
                    // mode is turned on and an analytics event carrying the temperature is sent.
                    // Nothing in this class clears hasWarnVoice, so this happens at most once per
                    // process.
                    if (Constants.LOW_ENERGY_MODE) {
                        hasWarnVoice = true;
                    } else {

                        hasWarnVoice = true;

                        Constants.LOW_ENERGY_MODE = true;
                        Map<String, String> lowEnergyMp = new HashMap<>();
                        lowEnergyMp.put("AutoEOC", "TEMP");
                        MobclickAgent.onEventValue(mContext, "Function", lowEnergyMp, temp);
                    }
                    highTempCount = 0;
                }
            } else {
                highTempCount = 0;
            }


            // cpu and temp are final locals captured by the Runnable. The event is posted from the
            // UI thread and carries the camera frame rate read at that moment.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventUtils.post(new CpuEvent(cpu, temp, JMCameraManager.CameraFPS));
                }
            });
        }
    }
}
