/*
 * Binds a VideoView to a seek bar, two time labels, a pause icon and an optional buffering view,
 * and reports playback events to two optional listeners. The constructor registers the media and
 * seek-bar callbacks. play sets a path and starts; onPrepared sizes the bar to the duration in
 * milliseconds and starts seekRun, which copies the position into the bar every 500 ms. Bar
 * changes update the elapsed label and reach seekBarListener, and a finished drag seeks the video.
 * release stops playback and the polling.
 */
package com.telmevia.adas.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.adas.utils.DateUtils;

/**
 * 视频播放器控制类
 */
public class VideoPlayController {
	private static final String TAG = "VideoPlayController";

	private View view;								// 控制View,视频缓冲时显示
	private VideoView vv;							// 视频视图
	private SeekBar seekBar;						// 视频进度条
	private ImageView stateIv;						// 状态画面,播放或暂停
	private TextView startTime, endTime;			// 当前时间和结束时间
	/**
	 * Created on the constructing thread, so the constructor must run on a thread with a Looper,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler();		// 消息句柄
	private OnSeekBarChangeListener seekBarListener;// 进度条拖动监听器
	private OnVideoStateListener stateListener;		// 视频状态监听器

	// 进度刷新任务
	private Runnable seekRun = new Runnable() {
		@Override
		public void run() {
			if (vv != null && vv.isPlaying()) {
				if (seekBar != null) {
					seekBar.setProgress(vv.getCurrentPosition());
				}
			}
			// Reposts itself every time, so polling keeps running while paused and ends only when
			// onError or release removes it.
			handler.postDelayed(seekRun, 500);
		}
	};

	// 进度条拖动监听器
	private SeekBar.OnSeekBarChangeListener seekChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
			if(vv != null){
				vv.seekTo(seekBar.getProgress());
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for user drags and for seekRun's updates alike, since fromUser is ignored;
			// progress is in milliseconds, so 90500 becomes 90 seconds for the label.
			if(startTime != null){
				startTime.setText( DateUtils.secToTime(progress / 1000));
			}
			if(seekBarListener!=null){
				seekBarListener.onProgressChanged(progress);
			}
		}
	};

	// 视频播放完成监听器
	private MediaPlayer.OnCompletionListener mpComp = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Forces the bar to its end, since the last 500 ms poll may have left it short of the
			// duration.
			if (vv != null && seekBar != null) {
				seekBar.setProgress(seekBar.getMax());
			}
			updatePausePlay();
			if(stateListener!=null){
				stateListener.onStop();
			}
		}
	};

	// 视频播放错误监听器
	private MediaPlayer.OnErrorListener mpError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			updatePausePlay();
			// Stops the position polling; returning true marks the error as handled, so
			// MediaPlayer does not go on to call the completion listener.
			handler.removeCallbacks(seekRun);
			if(stateListener!=null){
				stateListener.onError();
			}
			return true;
		}
	};

	// 视频播放信息监听器
	private MediaPlayer.OnInfoListener mpInfo = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				// 缓冲开始
				if(view!=null){
					view.setVisibility(View.VISIBLE);
				}
			}else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				// 缓冲结束
				if (mp.isPlaying()) {
					// Reached only if playback has resumed, so the buffering view stays visible
					// otherwise.
					if(view!=null){
						view.setVisibility(View.INVISIBLE);
					}
				}
			}else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				// 视频播放开始
				updatePausePlay();
				if(view!=null){
					view.setVisibility(View.INVISIBLE);
				}
				// onStart fires only here, on the first rendered frame, not when play is called.
				if(stateListener!=null){
					stateListener.onStart();
				}
			}
			return true;
		}
	};

	// 视频播放准备监听器
	private MediaPlayer.OnPreparedListener mpPre = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Duration in milliseconds becomes the bar's maximum, matching the positions seekRun
			// writes; the end label divides by 1000 to show seconds.
			if(seekBar!=null){
				seekBar.setMax(vv.getDuration());
			}
			if(endTime!=null){
				endTime.setText( DateUtils.secToTime(vv.getDuration() / 1000));
			}
			if(handler!=null){
				handler.post(seekRun);
			}
		}
	};

	/** 构造函数 */
	public VideoPlayController(VideoView vv, SeekBar seekBar,
			TextView startTime, TextView endTime, ImageView stateIv){
		this.vv = vv;
		this.seekBar = seekBar;
		this.startTime = startTime;
		this.endTime = endTime;
		this.stateIv = stateIv;
		initVideoView();
		initSeekBar();
	}

	/**初始化VideoView*/
	private void initVideoView(){
		if(vv!=null){
			vv.setOnErrorListener(mpError);
			vv.setOnCompletionListener(mpComp);
			vv.setOnInfoListener(mpInfo);
			vv.setOnPreparedListener(mpPre);
		}
	}

	/**初始化SeekBar*/
	private void initSeekBar(){
		if(seekBar!=null){
			seekBar.setOnSeekBarChangeListener(seekChange);
		}
	}
	
	/**设置控制View*/
	public void setView(View view){
		this.view = view;
	}
	
	/**更新状态,播放/暂停*/
	private void updatePausePlay(){
		if(stateIv!=null){
			if (vv.isPlaying()) {
				stateIv.setVisibility(View.INVISIBLE);
			} else {
				stateIv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**设置状态,播放/暂停*/
	public void doPauseResume(){
		if(vv.isPlaying()){
			vv.pause();
		}else{
			vv.start();
		}
		updatePausePlay();
	}

	/**播放视频*/
	public void play(String path){
		if(vv!=null){
			vv.setVideoPath(path);
			vv.start();
			updatePausePlay();
		}
	}

	/**暂停播放*/
	public void pause(){
		if(vv!=null){
			vv.pause();
			updatePausePlay();
		}
	}

	/**播放定位*/
	public void seekTo(int msec){
		if(vv!=null){
			vv.seekTo(msec);
		}
	}

	/**是否正在播放*/
	public boolean isPlaying(){
		return vv != null && vv.isPlaying();
	}
	
	/**获取视频总长*/
	public int getDuration(){
		return vv.getDuration();
	}
	
	/**释放资源*/
	public void release() {
		if (vv != null) {
			vv.stopPlayback();
			vv = null;
		}
		seekBar = null;
		// Callbacks are removed before the handler reference is dropped, because once it is null
		// nothing else can cancel seekRun.
		handler.removeCallbacks(seekRun);
		handler = null;
	}
	
	/**设置状态监听器*/
	public void setStateListener(OnVideoStateListener stateListener){
		this.stateListener = stateListener;
	}
	
	/**设置进度监听器*/
	public void setSeekBarListener(OnSeekBarChangeListener seekBarListener){
		this.seekBarListener = seekBarListener;
	}

	/**视频状态监听器*/
	public interface OnVideoStateListener{
		void onStart();
		void onStop();
		void onError();
	}
	
	/**进度条拖动监听器*/
	public interface OnSeekBarChangeListener{
		void onProgressChanged(int progress);
	}

}
