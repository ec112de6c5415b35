/*
 * Turns raw accelerometer readings into driving-state updates and alarm events. start launches a
 * background HandlerThread, loads any saved calibration, and posts a runnable that repeats every
 * 100 ms. JMSensor delivers readings through result, which stores the latest accelerometer sample
 * in mAccData. Until calibrated, the runnable averages ten stationary samples into a calibration.
 * Afterwards it calls processData, which publishes car and reverse state and raises accident,
 * side-slip, hard-brake and sharp-turn alarms using per-event timers and a 30 s cooldown.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.sensor.AccCalcSpeed;
import com.telmevia.adas.sensor.JMSensor;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.FileUtils;

import org.apache.log4j.Logger;

public class SensorManager implements JMSensor.SensorResult {

    private final String TAG = "SensorManager";
    private Logger log = Logger.getLogger(SensorManager.class);
    private static SensorManager INSTANCE;
    private AccCalcSpeed mAccCalcSpeed;
    private Context mContext;

    /**
     * Latest accelerometer sample (x, y, z). The calibration runnable, resetCalib and processData
     * all read it on the handler thread.
     */
    private float mAccData[] = new float[3];
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Once true, the runnable stops collecting calibration samples and starts processing data.
     */
    private boolean isCalib = false;
    /**
     * Holds the calibration as one "x,y,z" line: resetCalib writes it and checkCabin reads it on
     * start.
     */
    private String calibPath = AppUtils.CONFIG_FILE_PATH + "/sensor_bd.txt";

    /**
     * Each of these three timers records when its current condition first held; 0 means the
     * condition is not active.
     */
    private long accSidleTime = 0;  //侧滑检测时间
    private long accFrontTime = 0;  //急刹检测时间
    private long accTurnTime = 0;  //转弯时间
    private long accidentTime = 0;
    private int accidentCount = 0;

    /**
     * Time each alarm last fired. Starting at 0 means the first event is never held back by the
     * cooldown.
     */
    long accSidleEventTime = 0;
    long accFrontEventTime = 0;
    long accTurnEventTime = 0;
    /**
     * Cooldown between two alarms of the same kind: 30 * 1000 ms = 30 s.
     */
    int intervalEventTime = 30 * 1000;

    private SensorManager() {

    }

    public static SensorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SensorManager();
        }
        return INSTANCE;
    }

    public void start(Context mContext) {
        this.mContext = mContext;
        // The thread, calculator and loop are created only once. A later start without a
        // successful stop only restarts JMSensor.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("SensorManagerThread");
            mHandlerThread.start();
            mAccCalcSpeed = new AccCalcSpeed();
            // Loading the saved calibration before the loop is posted lets the runnable skip
            // sample collection when a calibration file exists.
            checkCabin();
            mHandler = new Handler(mHandlerThread.getLooper());
            mHandler.post(runnable);
        }

        JMSensor.getIntance(mContext).start(this);
        Log.d(TAG, "JMSensor Start....");
    }

    public void stop() {
        JMSensor.getIntance(mContext).stop();
        Log.d(TAG, "JMSensor Stop....");

        if (mHandlerThread != null) {
            // quitSafely lets messages that are already due run, then drops the delayed runnable,
            // so the 100 ms loop ends.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
                mHandlerThread = null;
                // With mHandler null, result() ignores further samples.
                mHandler = null;
                log.info("SensorManager stop BackgroundThread~~~");
            } catch (InterruptedException e) {
                // If the join is interrupted, the thread and handler references are kept, so a
                // later start will not create a new thread.
                log.error("SensorManager stopBackgroundThread Failure!", e);
            }
        }
    }

    /**
     * 再次标定
     */
    public void resetCalib() {
        if (mAccCalcSpeed != null) {
            log.info("resetCalib " + isCalib);
            // Calibrates from the single current sample rather than an average, then overwrites
            // the file so the next start loads this value.
            mAccCalcSpeed.calib(mAccData[0], mAccData[1], mAccData[2]);
            isCalib = true;
            FileUtils.deleteFile(calibPath);
            FileUtils.writeFile(calibPath, mAccData[0] + "," + mAccData[1] + "," + mAccData[2], false);
            log.info("resetCalib = " + mAccData[0] + "," + mAccData[1] + "," + mAccData[2]);
        }
    }


    private void checkCabin() {
        try {
            if (FileUtils.isFileExist(calibPath)) {
                String cabinString = FileUtils.readFile(calibPath, "UTF-8").toString();
                if (cabinString != null) {
                    isCalib = true;
                    String[] xyzStr = cabinString.trim().split(",");
                    // Only a line with exactly three comma-separated numbers is passed to calib.
                    if (xyzStr != null && xyzStr.length == 3) {
                        mAccCalcSpeed.calib(Double.parseDouble(xyzStr[0]), Double.parseDouble(xyzStr[1]), Double.parseDouble(xyzStr[2]));
                    }
                    log.info("AccCalcSpeed.calib Val = " + cabinString.trim());
                }
            }
        } catch (Exception e) {
            log.error("", e);
            log.error("checkCabin error", e);
        }
    }

    //数据处理
    private void processData() {

        if (isCalib) {
            // Index 0 is the z axis, used as the longitudinal axis (positive = slip, negative =
            // braking). Index 1 is the y axis, used as the lateral axis for turns.
            double[] accResult = {mAccData[2], mAccData[1]};
            int fixSpeedState = mAccCalcSpeed.getFixSpeedState(accResult[0]);
            SystemAPI.instance().getStateInfo().setCarState(fixSpeedState);

            int backCarVal = mAccCalcSpeed.backCar(SystemAPI.instance().getStateInfo().getSpeed(), accResult[0]);

            // A state of -1 forces the reverse state to 0.
            if (fixSpeedState == -1) {
                backCarVal = 0;
            }
            SystemAPI.instance().getStateInfo().setBackCarState(backCarVal); // 倒车

            JniInterface.SendAccState(fixSpeedState, 0);

            int speedKm = SystemAPI.instance().getStateInfo().getSpeedKm();

            //事故级别
            if (Math.abs(accResult[0]) > Constants.ACCIDENT_LEVEL || Math.abs(accResult[1]) > Constants.ACCIDENT_LEVEL) {
                long nowTime = System.currentTimeMillis();
                if (accidentTime == 0) accidentTime = nowTime;
                if (nowTime - accidentTime > 300 && speedKm > 40 && accidentCount == 0) {
                    Message msg = Message.obtain(); // the dispatcher may not be registered yet
                    msg.what = 115;
                    msg.obj = AccCalcSpeed.bdX + "," + AccCalcSpeed.bdY + "," + AccCalcSpeed.bdZ + "," +
                            mAccData[0] + "," + mAccData[1] + "," + mAccData[2] + "," +
                            accResult[0] + "," + accResult[1];
                    AlarmEventListener.getInstance().post(msg);
                    accidentCount = 1;
                }
            } else if (accResult[0] > 0 && Math.abs(accResult[0]) > 3) { //侧滑
                long nowTime = System.currentTimeMillis();
                if (accSidleTime == 0) accSidleTime = nowTime;
                if (nowTime - accSidleTime > 500 && speedKm > 10 && nowTime >= (accSidleEventTime + intervalEventTime)) {
                    AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE, 111);
                    accSidleTime = nowTime;
                    accSidleEventTime = nowTime;
                }
                // Leaving the braking condition clears its timer, so braking must be sustained
                // again from scratch.
                accFrontTime = 0;
            } else if (accResult[0] < 0 && Math.abs(accResult[0]) > 2) { //急刹
                long nowTime = System.currentTimeMillis();
                if (accFrontTime == 0) accFrontTime = nowTime;
                if (nowTime - accFrontTime > 500 && speedKm > 30 && nowTime >= (accFrontEventTime + intervalEventTime)) {
                    AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE, 112);
                    accFrontTime = nowTime;
                    accFrontEventTime = nowTime;
                }
                accSidleTime = 0;
            } else {
                // When no longitudinal condition holds, all three timers are cleared. accidentTime
                // is cleared only here.
                accSidleTime = 0;
                accFrontTime = 0;
                accidentTime = 0;
            }

            //急转弯
            if (Math.abs(accResult[1]) > 3) {
                long nowTime = System.currentTimeMillis();
                if (accTurnTime == 0) accTurnTime = nowTime;
                if (nowTime - accTurnTime > 500 && speedKm > 15 && nowTime >= (accTurnEventTime + intervalEventTime)) {
                    AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE, AlarmEventListener.MSG_EVENT_SUDDEN_TURN);
                    accTurnTime = nowTime;
                    accTurnEventTime = nowTime;
                }
            } else {
                accTurnTime = 0;
            }
        }
    }


    /**
     * Calibration accumulator: count starts at 1 because the first stored sample counts as one.
     */
    int count = 1;
    float mAccData0 = 0;
    float mAccData1 = 0;
    float mAccData2 = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isCalib) {//标定
                if (SystemAPI.instance().getStateInfo().getSpeedKm() == 0) {
                    // The first non-zero x reading seeds the sums. While mAccData0 is still 0,
                    // zero readings are skipped.
                    if (mAccData0 == 0 && mAccData[0] != 0) {
                        log.info("初始化第一组标定值 mAccData0 " + mAccData[0] + " mAccData1 "
                                + mAccData[1] + " mAccData2 " + mAccData[2]);
                        mAccData0 = mAccData[0];
                        mAccData1 = mAccData[1];
                        mAccData2 = mAccData[2];
                    } else if (mAccData0 != 0) {
                        mAccData0 += mAccData[0];
                        mAccData1 += mAccData[1];
                        mAccData2 += mAccData[2];
                        count++;
                        log.debug("收集第 " + count + "组标定值 mAccData0 " + mAccData[0] + " mAccData1 "
                                + mAccData[1] + " mAccData2 " + mAccData[2]);
                    }
                    // Example: ten samples with x = 0.2 sum to 2.0, and 2.0 / 10 gives an x
                    // calibration of 0.2. Samples are collected only while the speed is 0 km/h.
                    if (count == 10) {
                        log.info("数据收集完成 计算平均值 开始标定");
                        float acc0 = mAccData0 / 10;
                        float acc1 = mAccData1 / 10;
                        float acc2 = mAccData2 / 10;
                        log.info("10组标定值平均 mAccData0 " + acc0 + " mAccData1 " + acc1 + " mAccData2 " + acc2);
                        mAccCalcSpeed.calib(acc0, acc1, acc2);
                        isCalib = true;
                        log.debug("标定完成");
                    }
                }
                // Reposting every 100 ms keeps the loop going whether or not the car is
                // stationary.
                mHandler.postDelayed(runnable, 100);
            } else {
                processData();
                mHandler.postDelayed(runnable, 100);
            }
        }
    };

    @Override
    public void result(int i, float[] values) {
        // Samples are accepted only while the handler thread is running, and only from the
        // accelerometer.
        if (mHandler != null && i == Sensor.TYPE_ACCELEROMETER) {
            mAccData = values;
        }
    }

}
