/*
 * Wraps one iFlytek SpeechSynthesizer so the app can speak short texts one at a time. playText
 * speaks at once when idle; while isPlaying is set it adds the text to a FIFO queue. The
 * synthesizer's onCompleted callback clears isPlaying and starts the next queued text, so texts
 * play in the order given. init registers the app id and creates the synthesizer with parameters
 * read from string resources, and playText creates it when it is missing.
 */
package com.telmevia.adas.map;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.telmevia.adas.R;
import com.telmevia.adas.app.AppApplication;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * 语音合成控制类 用于合成导航播报语音
 */
public class TTSController implements SynthesizerListener {

	private final static String TAG = "TTSController";

	private Context mContext;
	private SpeechSynthesizer mSpeechSynthesizer;

	public static TTSController ttsManager;

	private Logger log = Logger.getLogger(TTSController.TAG);
	
	/**
	 * playText ignores all input while this is false. It starts true and the successful-init
	 * callback sets it true again.
	 */
	private boolean isfinish = true;
	
	public static TTSController getInstance() {
		if (ttsManager == null) {
			ttsManager = new TTSController();
		}
		return ttsManager;
	}

	private TTSController() {
	}
	
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A non-zero code is only logged, and isfinish is left unchanged.
			if (code != 0) {
				log.error("TTSController onInit error, code：" + code);
			} else {
				startSpeaking();
				log.info("TTSController onInit OK！");
			}
		}
	};

	public void init(Context context) {
		this.mContext = context;
		String appId = mContext.getString(R.string.app_id);
		SpeechUtility.createUtility(context, "appid=" + appId);

		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

		if (null != mSpeechSynthesizer) {
			setParameter();
			log.info("TTSController SpeechSynthesizer.createSynthesizer Success!");
		} else {
			log.error("TTSController SpeechSynthesizer.createSynthesizer Failure!");
		}
	}
	
	/**
	 * Texts wait here while another plays. They are added at the tail and taken from the head.
	 */
	private LinkedList<String> cacheTexts = new LinkedList<String>();
	private boolean isPlaying = false;
	
	public void playText(String playText) {
		if(isfinish) {
			// Callers such as the camera may speak before a screen has called init.
			if (mContext == null) init(AppApplication.instance);
			if (mSpeechSynthesizer == null){	
				// 初始化语音合成讯飞引擎 
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
				if (null != mSpeechSynthesizer) {
					setParameter();
				}
			}
			
			// isPlaying is set when the engine accepts a text and in onSpeakBegin, and cleared in onCompleted.
			if (!isPlaying) {
				startSpeaking(playText);
			} else {
				cacheTexts.add(playText);
				log.debug("Add PlayText Cache：" + playText);
			}
		}
	}

	/**
	 * isPlaying becomes true only when the engine returns 0. A rejected text therefore leaves the
	 * controller idle, and the next playText speaks directly. With no synthesizer the text is
	 * dropped and isPlaying is unchanged.
	 */
	private void startSpeaking(String playText) {
		if (!SystemAPI.instance().getStateInfo().isNaviSpeaking()) {
			SystemAPI.instance().getStateInfo().setNaviSpeaking(true);
		} else {
			GloableConfig.getInstance().getWarningVoiceVolume();
		}

		if (mSpeechSynthesizer != null) {
			int code = mSpeechSynthesizer.startSpeaking(playText, this);
			isPlaying = code == 0;
			log.debug("PlayText：" + playText + " , result : " + code);
		}
	}

	public void stopSpeaking() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}

	public void startSpeaking() {
		isfinish = true;
	}

	/**
	 * Needs mContext, because every value comes from string resources. Setting params to null
	 * first clears earlier settings before the new ones are applied.
	 */
	private void setParameter() {
		mSpeechSynthesizer.setParameter("params", null);
		mSpeechSynthesizer.setParameter("engine_type", "cloud" );
		mSpeechSynthesizer.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role));
		mSpeechSynthesizer.setParameter("speed", "" + mContext.getString(R.string.preference_key_tts_speed));
		mSpeechSynthesizer.setParameter("volume", "" + mContext.getString(R.string.preference_key_tts_volume));
		mSpeechSynthesizer.setParameter("pitch", "" + mContext.getString(R.string.preference_key_tts_pitch));
		mSpeechSynthesizer.setParameter("stream_type", "2");
    }
	
	/**
	 * Setting the field to null makes the next playText create a new synthesizer.
	 */
	public void destroy(){
		if (null != mSpeechSynthesizer) {
			this.stopSpeaking();
			mSpeechSynthesizer.destroy();
			mSpeechSynthesizer = null;
		}
	}
	
	//region 事件回调
	@Override
	public void onBufferProgress(int pre, int beginpos, int endpos, String arg3) {

	}

	@Override
	public void onCompleted(SpeechError error) {
		// Every completion clears isPlaying and plays the next queued text, taken from
		// the head of the queue. Errors are logged first.
		if (error != null) {
			log.error("onCompleted" + error.getErrorCode() + "|" + error.getErrorDescription(), error.getCause());
		}
		isPlaying = false;
		if (!cacheTexts.isEmpty()) {
			startSpeaking(cacheTexts.poll());
		}
	}

	@Override
	public void onSpeakBegin() {
		isPlaying = true;
	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int pre, int beginpos, int endpos) {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		
	}
	//endregion 事件回调
}
