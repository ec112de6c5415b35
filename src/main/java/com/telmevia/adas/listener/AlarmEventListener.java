/*
 * A singleton that serializes device events onto one background HandlerThread and reacts to them.
 * Alarm sub-codes are recorded with position and speed and then voiced, capture requests go to the
 * media recorder, and boot and GPS states play prompts. Callers post a what code, with an optional
 * sub-code in arg1 or a payload in obj, through the post overloads. Posts are dropped silently
 * until register starts the thread and again after unRegister stops it. The handler reads speed,
 * car and GPS state from SystemAPI's StateInfo, and switch values from SystemAPI and
 * GloableConfig, when a message is handled, not when it is posted.
 */
package com.telmevia.adas.listener;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmevia.adas.Constants;
import com.telmevia.adas.R;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.media.SoundManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.jmqx.manager.SensorManager;

import org.apache.log4j.Logger;

public class AlarmEventListener {
	private static AlarmEventListener INSTANCE = null;
	private static final Logger log = Logger.getLogger(AlarmEventListener.class);
	private Context mContext;
	
	/**
	 * Top-level codes carried in msg.what; the SUB_ codes below travel in arg1.
	 */
	public final static int MSG_MEDIA_CAP_SOUND = 0;  //蓝牙自拍
	public final static int MSG_MEDIA_CAP = 1; //拍照/录像
    // alarm trigger
    public final static int MSG_ALARM_TYPE = 4;
    /**
     * 111–114 arrive as arg1 of MSG_ALARM_TYPE, where getMsgLabel and triggerAdasAlarm look for
     * them. 115 is its own what code.
     */
    public final static int MSG_EVENT_ACCIDENT = 115;
    public final static int MSG_EVENT_OVER_SPEED = 114;
    public final static int MSG_EVENT_SUDDEN_TURN = 113;
    public final static int MSG_EVENT_SUDDEN_UP = 112;
    public final static int MSG_EVENT_SUDDEN_DOWN = 111;

    //key event
    public final static int MSG_SIM_INTERRUPT = -201;     // 流量不足
    public final static int MSG_SIM_READY = 201;
    public final static int MSG_NOGPS_STATE = 202;        //无GPS信号

    public final static int MSG_BLEDIRECTION_BIND = 203;  // 蓝牙方向盘重新绑定
    public final static int MSG_REBOOT_APP = 204;
    public final static int MSG_REBOOT_MEDIA = 205;
    public final static int MSG_SHUTDOWN = 200;
    public final static int MSG_BLE_LOWER_POWER = 206;  // BLE 低电量
    public static final int MSG_BOOT_READY = 300;

    public final static int SUB_MSG_MEDIA_CAP_PIC = 1;
    public final static int SUB_MSG_MEDIA_CAP_VIDEO = 2;
    public final static int SUB_MSG_MEDIA_CAP_PIC_APP = 3;

    /**
     * Alarm sub-codes for MSG_ALARM_TYPE. Values 1–3 (LDW left, LDW right, HMW) fall under the
     * "below 4" rule that saves an event.
     */
    public final static int SUB_MSG_ALARM_LDWL = 1;
    public final static int SUB_MSG_ALARM_LDWR = 2;
    public final static int SUB_MSG_ALARM_HMW = 3;
    public final static int SUB_MSG_ALARM_SLIDE = 4;
    public final static int SUB_MSG_ALARM_TTC = 5;
    public final static int SUB_MSG_ALARM_FOLLOW = 6;
    public final static int SUB_MSG_ALARM_HMW04 = 7;

	private AlarmEventListener(){
	}
	 
	public static AlarmEventListener getInstance(){
		if(INSTANCE == null){
			INSTANCE = new AlarmEventListener();
		}
		return INSTANCE;
	}

	/**
	 * Runs on the background looper, so sounds, database writes and recorder calls happen off the
	 * caller's thread, one at a time, in send order.
	 */
	public class AlarmEventHandler extends Handler {
		public AlarmEventHandler(Looper looper) {    
	          super(looper); 
	    }
		

	    @Override  
	    public void handleMessage(Message msg) {
	    	// uptimeMillis is the clock used by msg.getWhen, so the difference is the time the
	    	// message waited in the queue.
	    	long now = SystemClock.uptimeMillis();
			log.info("AlarmEvent Handler Msg = " + getMsgLabel(msg.what,msg.arg1)
					 + " at speed =" + SystemAPI.instance().getStateInfo().getSpeedKm() + " km/h carstate = " 
					 + SystemAPI.instance().getStateInfo().getCarState()
					 + "  backcar = " + SystemAPI.instance().getStateInfo().getBackCarState()
					 + (msg.obj == null?" ":", value =" + msg.obj)+ " | pending time = " + (now-msg.getWhen()) + "ms."

			);
	    	// Codes without a case here, such as shutdown, app reboot, BLE low power and SIM
	    	// interrupt, are only logged.
	    	switch(msg.what){
                case MSG_BOOT_READY:
                    // A null ExtSDPATH is treated as no SD card, which plays a warning instead of
                    // the boot tone.
                    if(AppUtils.ExtSDPATH == null){
                        SoundManager.getInstance().play(R.raw.no_sdcard);
                    }else{
                        SoundManager.getInstance().play(R.raw.boot);
                    }

				break;
				
	    		case MSG_SIM_READY: 
	    			initNetService();
	    			break;
	    		case MSG_NOGPS_STATE:
	    			SoundManager.getInstance().play(R.raw.no_gps);
                    break;
	    		case MSG_ALARM_TYPE: 
	    			//处理报警事件
	    			triggerAdasAlarm(msg.arg1);
	    			break;
	    		case MSG_REBOOT_MEDIA:
	    			restartMediaService();
	    			break;
	    		case MSG_MEDIA_CAP:
	    			// takeSingalPicture posts sub-code 0 back here for the shutter sound.
	    			if(msg.arg1 == SUB_MSG_MEDIA_CAP_PIC || msg.arg1 == SUB_MSG_MEDIA_CAP_PIC_APP){
	    				JMediaRecorder.getInstance().post(JMediaRecorder.MEDIA_CAPUTER_PICTURE);
	    			}else{
	    				// Sub-code 2 (video) and 0 only play a sound here.
	    				triggerCapSound(msg.arg1);
	    			}
	    			break;
	    		case MSG_EVENT_ACCIDENT:
	    			// obj is forwarded unchanged to the recorder.
	    			JMediaRecorder.getInstance().post(JMediaRecorder.MEDIA_UPLOAD_ALARM_IMG, msg.obj);
	    			break;
                case MSG_BLEDIRECTION_BIND:
                    SensorManager.getInstance().resetCalib();
                    break;
	    	}
			
		}
	}
	
	/**
	 * Non-null exactly while the thread runs; the handler is cleared together with it.
	 */
	private HandlerThread mBackgroundThread;

    private AlarmEventHandler mBackgroundHandler;
    public AlarmEventHandler getmBackgroundHandler(){
    	return mBackgroundHandler;
    }

    private void startBackgroundThread(){
		if(mBackgroundThread == null){
	        mBackgroundThread = new HandlerThread("AlarmEvent Background Thread");
	        mBackgroundThread.start();
	        mBackgroundThread.setPriority(Thread.MAX_PRIORITY);
	        // getLooper waits until the new thread's looper exists, so the handler is bound before
	        // any message can be sent.
	        mBackgroundHandler = new AlarmEventHandler(mBackgroundThread.getLooper());
			log.info("AlarmEvent start BackgroundThread~~~");
		}
    }

    private void stopBackgroundThread() {
    	if (mBackgroundThread != null) {
    		// quitSafely lets messages already due run, then ends the loop; join waits for that.
    		// If join is interrupted, both fields stay set.
    		mBackgroundThread.quitSafely();
    		try {
    			mBackgroundThread.join();
    			mBackgroundThread = null;
    			mBackgroundHandler = null;
				log.info("AlarmEvent stop BackgroundThread~~~");
    		} catch (InterruptedException e) {
    			log.error("stopBackgroundThread Failure!",e);
    		}
    	}
    }
	
	/**
	 * The thread is created only when none exists, so a repeated register reuses it.
	 */
	public void register(Context context){
		mContext = context;		
		startBackgroundThread();
	}
	
	public void unRegister(){
		stopBackgroundThread();
	}
	
	public void post(Message msg){
		if(mBackgroundHandler != null)
			mBackgroundHandler.sendMessage(msg);
	}
	
	public void post(int msgid){
		if(mBackgroundHandler != null)
			mBackgroundHandler.sendEmptyMessage(msgid);
	}
	
	/**
	 * obtainMessage takes a Message from the pool already targeted at this handler.
	 */
	public void post(int msgid, int subMsg){
		if(mBackgroundHandler != null){
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = msgid;
			msg.arg1 = subMsg;
			mBackgroundHandler.sendMessage(msg);
		}
	}
	
	private void initNetService(){
		log.info("initNetService Ok");
	}
	
	private void triggerAdasAlarm(int submsg){
		// Saves the position and speed for any sub-code below 4, for TTC, and for 111–114 (the
		// trip's overspeed count reads 114), before any sound. Slide, follow and HMW04 are not saved.
		if(submsg<4 || submsg == SUB_MSG_ALARM_TTC || submsg == MSG_EVENT_SUDDEN_DOWN || submsg == MSG_EVENT_SUDDEN_UP || submsg == MSG_EVENT_SUDDEN_TURN || submsg == MSG_EVENT_OVER_SPEED){
			//保存报警事件
			if(SystemAPI.instance().getStateInfo()!= null){
				double lat =SystemAPI.instance().getStateInfo().getLatitude();
				double lon =SystemAPI.instance().getStateInfo().getLongitude();
				int speed = SystemAPI.instance().getStateInfo().getSpeedKm();
				// Position and speed come from StateInfo at handling time.
				SQLiteFactory.getInstance().getEventDao().insertEvent(lat, lon, speed, submsg);
			}
		}
		int soundId =0;
		// voiceType 0 picks the "_r" variant of the LDW, HMW, slide, follow and HMW04 clips; TTC
		// ignores it.
		int voiceType = GloableConfig.getInstance().getWarningVoiceType();
		switch(submsg){
			case SUB_MSG_ALARM_LDWL:
				// Left and right lane departures share one clip.
				soundId =(voiceType ==0)?R.raw.ldw_r:R.raw.ldw; 
				break;
			case SUB_MSG_ALARM_LDWR:
				soundId = (voiceType ==0)?R.raw.ldw_r:R.raw.ldw;
				break;
			case SUB_MSG_ALARM_HMW:
				soundId = (voiceType ==0)?R.raw.fcw_r:R.raw.fcw; 
				break;
			case SUB_MSG_ALARM_SLIDE:
				// With the slide switch at 0 the method returns without sound, and slide alarms
				// are never saved.
				if( SystemAPI.instance().getSlideSwitch() !=0){
					soundId = (voiceType ==0)?R.raw.fcw_slide_r:R.raw.fcw_slide;
				}else{
					return;
				}
				break;
			case SUB_MSG_ALARM_TTC:
				// Speed strictly above FCW_WARNING_SPEEDS[1] picks the urgent clip; at or below
				// the threshold, the soft clip plays.
				if(SystemAPI.instance().getStateInfo().getSpeedKm() > Constants.FCW_WARNING_SPEEDS[1] ){
					soundId = R.raw.fcw_ttc; 
				}else{
					soundId = R.raw.fcw_soft_ttc; 
				}
				break;
			case SUB_MSG_ALARM_FOLLOW:
				// The switch check comes first, so with the switch off the method returns before
				// the state checks.
				if(SystemAPI.instance().getFcwFollowSwitch() !=0){
					soundId = (voiceType ==0)?R.raw.fcw_follow_r:R.raw.fcw_follow;
					if(SystemAPI.instance().getStateInfo().getBackCarState() ==-2 || SystemAPI.instance().getStateInfo().getGpsState() ==0){
						soundId =0;//如未连接或无gps信号，则不发声报警
					}
				}else{
					return;
				}
				break;
			case SUB_MSG_ALARM_HMW04:
				soundId = (voiceType ==0)?R.raw.fcw04_r:R.raw.fcw04; 
				break;
		}
		// Sub-codes without a case, such as 111–114, are recorded but play nothing.
		if(soundId !=0)SoundManager.getInstance().play(soundId);
		
	}
	//播放拍照/录像提示音
	private void triggerCapSound(int subMsg){
		// Sub-codes without a case leave soundId at 0, so nothing plays.
		int soundId =0;
		switch(subMsg){
			case SUB_MSG_MEDIA_CAP_PIC:
				soundId = R.raw.camera;
				break;
			case SUB_MSG_MEDIA_CAP_PIC_APP:
				soundId = R.raw.camera;
				break;
			case SUB_MSG_MEDIA_CAP_VIDEO:
				soundId = R.raw.record;
				break;
			case 0:
				soundId = R.raw.camera;
				break;
		}
		if(soundId !=0)SoundManager.getInstance().play(soundId);
	}
	
	private void restartMediaService(){
		log.info("restartMediaService Ok");
	}
	
	/**
	 * Used only for the log line. Under MSG_ALARM_TYPE it also labels 111–114, and unknown codes
	 * carry their numeric id.
	 */
	private String getMsgLabel(int msg,int subMsg){
		String label = "";
		switch(msg){
			case MSG_MEDIA_CAP:
				switch(subMsg){
					case SUB_MSG_MEDIA_CAP_PIC:
						label = "[BLE CAP PIC ACTION]";
						break;
					case SUB_MSG_MEDIA_CAP_PIC_APP:
						label ="[APP CAP PIC ACTION]";
						break;
					case SUB_MSG_MEDIA_CAP_VIDEO:
						label = "[BLE CAP VIDEO ACTION]";
						break;
					default:
						label = "[CAP ACTION]";
						break;
				}
				break;
			case MSG_BOOT_READY:
				label = "[BOOT ACTION]";
				break;
			case MSG_ALARM_TYPE: 
				switch(subMsg){
					case SUB_MSG_ALARM_HMW:
						label = "[HMW] ";
						break;
					case SUB_MSG_ALARM_HMW04:
						label = "[HMW04] ";
						break;
					case SUB_MSG_ALARM_LDWL:
						label = "[LDW_LEFT] ";
						break;
					case SUB_MSG_ALARM_LDWR:
						label = "[LDW_RIGHT] ";
						break;
					case SUB_MSG_ALARM_SLIDE:
						label = "[SLIDE] ";
						break;
					case SUB_MSG_ALARM_FOLLOW:
						label = "[FOLLOW] ";
						break;
					case SUB_MSG_ALARM_TTC:
						label = "[TTC] ";
						break;
					case MSG_EVENT_SUDDEN_TURN: 
						label = "[SUDDEN TURN] ";
						break;
					case MSG_EVENT_SUDDEN_UP: 
						label = "[SUDDEN UP] ";
						break;
					case MSG_EVENT_SUDDEN_DOWN: 
						label = "[CAR DOWN] ";
						break;
					case MSG_EVENT_OVER_SPEED: 
						label = "[SUDDEN SPEED] ";
						break;
					default:
						label = "[MSG_ALARM_TYPE] SUBMSG ID = " + subMsg;
						break;
				}
				break;
			case MSG_EVENT_ACCIDENT: 
				label = "[CAR ACCIDENT]";
				break;
			case MSG_SHUTDOWN:
				label = "[SHUTDOWN]";
				break;
			case MSG_REBOOT_APP:
				label = "[REBOOT_APP]";
				break;
			case MSG_REBOOT_MEDIA:
				label = "[REBOOT_MEDIA]";
				break;
			case MSG_BLE_LOWER_POWER:
				label = "[BLE LOWER POWER]";
				break;
			case MSG_BLEDIRECTION_BIND:
				label = "[BLE_DIRECTION_BIND]";
				break;
			case MSG_NOGPS_STATE:
				label = "[NOGPS_STATE]";
				break;
			case MSG_SIM_INTERRUPT:
				label = "[SIM_3G_INTERRUPT]";
				break;
			case MSG_SIM_READY:
				label = "[SIM_READY]";
				break;
			default:
				label = "[UNKNOWN MESSAGE] MSG ID = " + msg;
				break;
		}
		return label;
	}

}
