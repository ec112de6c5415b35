/*
 * Passes sensor readings on to the alarm event bus, and relays calibration step results to the UI
 * thread. bleCountEventPost posts its event only when setCurrentAct has supplied an Activity.
 */
package com.telmevia.jmqx.manager;

import android.app.Activity;

import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.eventbus.BleCaliStepEvent;

/**
 * 直连
 */

public class DirectSensorManager {
    private static DirectSensorManager instance=null;
    private Activity currentAct;
    private long currentDoubleClickTime=0;

    private DirectSensorManager(){
    }

    public static  DirectSensorManager getInstance(){
        if(instance==null){
            instance=new DirectSensorManager();
        }
        return instance;
    }

    /**
     * Type 1 is posted only when value is 1, so a value of 0 for that type is dropped. Every other
     * type is posted whatever its value.
     */
    public void deal(int sensorType,int value){


        if (sensorType == 1) {
            //ACC
            boolean accState = value==1;
            if (accState) {
                AlarmEventListener.getInstance().post(sensorType, value);
            }
        } else {
            AlarmEventListener.getInstance().post(sensorType, value);
        }


    }

    public void deal(int state) {
    }

    public void setCurrentAct(Activity currentAct) {
        this.currentAct = currentAct;
    }
    /**
     * The user level is set to 2 even when no Activity is set. The event itself is posted on that
     * Activity's UI thread, and is skipped when there is none.
     */
    public void bleCountEventPost(final int ret){
        GloableConfig.getInstance().setUserLevel(2);
        if(currentAct!=null) {
            currentAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventUtils.post(new BleCaliStepEvent(ret));
                }
            });
        }
    }

}
