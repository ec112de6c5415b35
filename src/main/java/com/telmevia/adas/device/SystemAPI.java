/*
 * A lazily created singleton that wraps Android system services (Wi-Fi, telephony, power,
 * location, audio) and relays ADAS settings to stored configuration and to the native layer. load
 * must run once with a Context first; until then the manager fields stay null, so the
 * service-backed methods do nothing or return false. Setters store values in GloableConfig and,
 * except the slide switch, also apply them live through JniInterface, the media recorder, the
 * sound or TTS players, the map listener or Constants. The free-space value is mirrored in
 * Constants.SURPLUS_SIZE and refreshed from config by load and by every getSqaceLeft call.
 */
package com.telmevia.adas.device;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.R;
import com.telmevia.adas.bean.StateInfo;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.map.TTSController;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.media.SoundManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.ShellUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * android 系统接口
 */
public class SystemAPI {
	private static SystemAPI instance = null;
	private Context context = null;
	private static final Logger log = Logger.getLogger(SystemAPI.class);
	/**
	 * URIs of the five bundled demo clips. The list is static, so it outlives reloads and is
	 * shared by every caller.
	 */
	public static  List<String> videoDemoList = new ArrayList<String>();
	private WifiManager mWifiManager = null;
	private TelephonyManager mTelManager =  null;
	private PowerManager mpManager =  null;
	private LocationManager lManager = null;
	private AudioManager mAudioManager = null;
	/**
	 * Live vehicle state (speed, position, car, back-car and GPS states) that AlarmEventListener
	 * reads when it logs and saves alarms. It is created by load or lazily by getStateInfo, or
	 * replaced through setStateInfo.
	 */
	private StateInfo stateInfo = null;
	
	/**
	 * Non-null only between a successful acquireWakeLock and the matching releaseWakeLock.
	 */
	private PowerManager.WakeLock mWakeLock =	null;  //唤醒电源锁
			
	public static SystemAPI instance(){
		if(instance == null){
			instance = new SystemAPI();
		}
		return instance;
	}
	
	private SystemAPI(){

	}
	
	/**
	 * Caches each service and keeps ctx for getImei and getContext. Any exception is logged and
	 * swallowed, so a failure part way through leaves the later fields null and their methods
	 * inert.
	 */
	public void load(Context ctx){
		try{
			log.info("SystemApi onload...");
			context = ctx;
			mWifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE); 
			mTelManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			mpManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
			lManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			stateInfo = new StateInfo();
			Constants.SURPLUS_SIZE =GloableConfig.getInstance().getSqaceLeft();
			// android.resource URIs built from the package name and a raw resource id, so a media
			// player can open the clips packed in the APK.
			String ARVideo = "android.resource://" + ctx.getPackageName() + "/" + R.raw.ar;
			String HMWVideo = "android.resource://" + ctx.getPackageName() + "/" + R.raw.hmw;
			String LDWVideo = "android.resource://" + ctx.getPackageName() + "/" + R.raw.ldw;
			String SlideVideo = "android.resource://" + ctx.getPackageName() + "/" + R.raw.slide;
			String FollowVideo = "android.resource://" + ctx.getPackageName() + "/" + R.raw.follow;
			// The size check stops a second load from appending the same five URIs again.
			if(videoDemoList.size() ==0) {
				videoDemoList.add(ARVideo);
				videoDemoList.add(HMWVideo);
				videoDemoList.add(LDWVideo);
				videoDemoList.add(SlideVideo);
				videoDemoList.add(FollowVideo);
			}
			
			log.info("SystemApi load success ");
		}catch(Exception e){
			log.error("", e);
		}
	}
	
	/** 设置电源常亮 */
	public void acquireWakeLock(){
		// Repeated calls are no-ops once a lock exists, and nothing happens before load has set
		// mpManager. FULL_WAKE_LOCK keeps both the screen and the CPU on.
		if(mWakeLock == null && mpManager!= null){  
            mWakeLock = mpManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "jm100 app");  
            mWakeLock.acquire();  
        }  
	}
	
	/** 取消电源常亮锁定 */
	public void releaseWakeLock(){
		if(mWakeLock != null && mWakeLock.isHeld()){  
            mWakeLock.release();  
            // Clearing the field lets the next acquireWakeLock create a fresh lock.
            mWakeLock = null;  
        }  
	}
	
	/** 系统重启 */
	public void reboot(){
		log.debug("System reboot ........");
		ShellUtils.execCommand("reboot",false);
	}
	
	/**
	 * volume is a percentage of the ring stream's maximum, and integer division truncates it. For
	 * example, a maximum of 7 with volume 50 gives 7*50/100 = 3. Flag 0 shows no UI and plays no
	 * sound.
	 */
	public void setNavVolume(int volume){
        if(mAudioManager != null){
			int currentVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);  
			int index = currentVolume*volume/100;
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING,index, 0);  
	    }
	}
	
	/**
	 * The same scaling on the music stream: a maximum of 15 with volume 80 gives index 12.
	 */
	public void setAudioVolume(int volume){
		if(mAudioManager != null){
			int currentVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
			int index = currentVolume*volume/100;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,index, 0);  
	    }
	}
	
	/** 初始化系统音量*/
	public void initVolume(){
		// Both streams take the warning volume here; the stored navigation volume is not read.
		int mWarningVolume =GloableConfig.getInstance().getWarningVoiceVolume();
		setAudioVolume(mWarningVolume);
		setNavVolume(mWarningVolume);
	}
	
	public boolean isGPSLocationEnabled(){
		if(lManager != null){
			return lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}else{
			return false;
		}
	}
	
	public boolean isNetLocationEnabled(){
		if(lManager != null){
			return lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}else{
			return false;
		}
	}
	
	/**
	 * Builds "NAME:value;" pairs from every declared static field of Build. An exception on any
	 * field, including a null value reaching toString, aborts the whole loop, and null is
	 * returned.
	 */
	public String getBuild() {
		String str=null;
		 try {
		        //获取Build实例的属性列表
		        Field[] fields = Build.class.getDeclaredFields();
		        StringBuffer sbBuilder=new StringBuffer();
		        //遍历、获取Build实例的信息
		        for (Field field : fields) {
		            field.setAccessible(true);
		            sbBuilder.append(field.getName()).append(":").append(field.get(null).toString()).append(";");
		        }
		        str=sbBuilder.toString();
		    } catch (Exception e) {
		    	 log.error("", e);
		    }
		 return str;
	}
	
	//设置报警强度
	public void setWarningLevel(int value){
		GloableConfig.getInstance().setWarningLevel(value);
		JniInterface.SetWarningLevel(value);
	}
	
	//设置ldw开关状态
	public void setLdwSwitch(int state){
		GloableConfig.getInstance().setIntValue(ConfigEnum.LDW_SWITCH, state);
		// Feature index for SetAdasSwitch: 0 here, 1 for FCW and 2 for the follow alarm.
		JniInterface.SetAdasSwitch((byte)0,state);
	}
	
	public int getLdwSwitch(){
		return GloableConfig.getInstance().getIntValue(ConfigEnum.LDW_SWITCH);
	}
	
	//设置fcw开关状态
	public void setFcwSwitch(int state){
		GloableConfig.getInstance().setIntValue(ConfigEnum.FCW_SWITCH, state);
		JniInterface.SetAdasSwitch((byte)1,state);
	}
	
	public int getFcwSwitch(){
		return GloableConfig.getInstance().getIntValue(ConfigEnum.FCW_SWITCH);
	}
	
	//设置fcw follow开关状态
	public void setFcwFollowSwitch(int state){
		GloableConfig.getInstance().setIntValue(ConfigEnum.FCW_FOLLOW_SWITCH, state);
		JniInterface.SetAdasSwitch((byte)2,state);
	}
	
	public int getFcwFollowSwitch(){
		return GloableConfig.getInstance().getIntValue(ConfigEnum.FCW_FOLLOW_SWITCH);
	}
	
	//设置斜道超车检测开关状态
	public void setSlideSwitch(int state){
		// Only stored. AlarmEventListener reads it on each slide alarm, so no native call is
		// needed.
		GloableConfig.getInstance().setIntValue(ConfigEnum.SLIDE_SWITCH, state);
	}
	
	public int getSlideSwitch(){
		return GloableConfig.getInstance().getIntValue(ConfigEnum.SLIDE_SWITCH);
	}
	
	//设置录像参数
	public void setRecordState(int state){
		GloableConfig.getInstance().setRecordState(state);
		// A state of 1 starts recording only if the camera is already open; any other value stops
		// it.
		if(state ==1){
			if(JMCameraManager.getInstance().isCameraOpen())JMediaRecorder.getInstance().start();
		}else{
			JMediaRecorder.getInstance().stop();
		}
	}
	
	public void setWarningVoiceVolume(int value){
		setAudioVolume(value);
		GloableConfig.getInstance().setWarningVoiceVolume(value);
		// Plays an LDW sample so the user hears the new level.
		SoundManager.getInstance().playSound(R.raw.ldw);
	}
	
	public void setNaviVoiceVolume(int value){
		setNavVolume(value);
		GloableConfig.getInstance().setNaviVoiceVolume(value);
		TTSController.getInstance().playText("示例导航");
	}
	
	public void setTrafficInfo(int state){
		GloableConfig.getInstance().setIntValue(ConfigEnum.TRAFFIC_INFO,state);
		int dogInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.CAMERA_INFO);
		// Both flags are passed on every call, and the other one is read back from config, so
		// toggling one keeps the other unchanged.
		MapNaviListener.getInstance().openDogUpdateEnabled(dogInfo==1,state==1);
	}
	
	public void setCameraInfo(int state){
		GloableConfig.getInstance().setIntValue(ConfigEnum.CAMERA_INFO,state);
		int trafficInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.TRAFFIC_INFO);
		MapNaviListener.getInstance().openDogUpdateEnabled(state==1,trafficInfo==1);
	}
	
	public void setCarType(){
		String param =GloableConfig.getInstance().getAdasParam();
		setAdasParam(param);
	}
	
	/**
	 * parm must be JSON with integer keys carHeight, front_edge, left_edge and right_edge. A
	 * missing key unboxes a null Integer and throws before anything reaches the native layer or
	 * config, so that text is never stored.
	 */
	public void setAdasParam(String parm){
		JSONObject jsonObject = JSON.parseObject(parm);
        int car_height = jsonObject.getInteger("carHeight");
        int front_edge = jsonObject.getInteger("front_edge");
        int left_edge = jsonObject.getInteger("left_edge");
        int right_edge = jsonObject.getInteger("right_edge");
		JniInterface.SetAdasParam(car_height,front_edge,left_edge,right_edge);
		log.debug("CarType = " +GloableConfig.getInstance().getCarType() + " SetAdasParam = " +parm );
		GloableConfig.getInstance().setAdasParam(parm);
	}
	
	public String getImei(){
		// Returns null until load has stored a context.
		if(context == null)return null;
		return AppUtils.getIMEI(context);
	}
	
	//获取剩余空间
	public int getSqaceLeft(){
		// Re-reads config on every call and overwrites whatever Constants held.
		Constants.SURPLUS_SIZE = GloableConfig.getInstance().getSqaceLeft();
		return Constants.SURPLUS_SIZE;
	}
	
   public void setSqaceLeft( int value){
	   Constants.SURPLUS_SIZE =value;
	   GloableConfig.getInstance().setSqaceLeft(value);
	}
   
   public Context getContext(){
	   return context;
   }
   
   public StateInfo getStateInfo(){
	   // Lazy creation means callers never get null, even before load.
	   if(stateInfo == null)stateInfo = new StateInfo();
	   return stateInfo;
   }
   
   public void setStateInfo(StateInfo state){
	   stateInfo = state;
	}
}
