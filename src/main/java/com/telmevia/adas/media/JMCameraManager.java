/*
 * Opens and runs one Android camera: most Camera calls go as messages to CameraHandler on a single
 * background HandlerThread, and the synchronous wrappers block in waitDone until that queue has
 * drained. Preview frames arrive in YV12 through two alternating callback buffers. The preview
 * callback records which buffer was filled, and DataSendThread hands the other back to the camera,
 * rotates and crops the frame in portrait mode, sends it to native code, feeds the encoder while
 * recording, and paces itself to the frame rate. openCamera starts the thread, camera and preview;
 * closeCamera undoes them, and a semaphore keeps the two apart.
 */
package com.telmevia.adas.media;

import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.map.TTSController;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.SDCardUtils;
import com.telmevia.adas.utils.ThreadUtils;
import com.telmevia.jmqx.gallery.GalleryManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 用于管理手机摄像头
 *
 */
public class JMCameraManager {

	/**
	 * Message ids handled by CameraHandler; each wrapper below sends one, and getMsgLabel maps
	 * them back to log labels.
	 */
	private static final int RELEASE = 1;
	private static final int RECONNECT = 2;
	private static final int UNLOCK = 3;
	private static final int LOCK = 4;
	private static final int SET_PREVIEW_TEXTURE_ASYNC = 5;
	private static final int START_PREVIEW_ASYNC = 6;
	private static final int STOP_PREVIEW = 7;
	private static final int SET_PREVIEW_CALLBACK_WITH_BUFFER = 8;

	private static final int SET_PREVIEW_DISPLAY = 9;
	private static final int ADD_CALLBACK_BUFFER = 10;
	private static final int AUTO_FOCUS = 11;
	private static final int CANCEL_AUTO_FOCUS = 12;
	private static final int SET_ERROR_CALLBACK = 18;
	private static final int SET_PARAMETERS = 19;
	private static final int GET_PARAMETERS = 20;


	/**
	 * Sent after openCamera finishes; CameraHandler has no case for them, so they only produce log
	 * output.
	 */
	private static final int CAMERA_OPEN_OK = 100;
	private static final int CAMERA_OPEN_ERROR = 101;

    /**
     * Number of frames delivered during the last window of at least one second, updated by the
     * preview callback.
     */
    public static int CameraFPS = 0;

	private final String TAG = JMCameraManager.class.getSimpleName();

	private Logger log = Logger.getLogger(TAG);
	protected Camera mCamera;
	private HandlerThread mBackgroundThread;
	private CameraHandler mBackgroundHandler;
	/**
	 * Held from the start of openCamera until the open attempt on the background thread ends, and
	 * for the whole of closeCamera, so a close cannot overlap an open.
	 */
	private Semaphore mCameraOpenCloseLock = new Semaphore(1);
	/**
	 * Static, so it can be read without the instance. It becomes true when a camera object exists,
	 * and false on close, on a failed open, or when a camera call fails in the handler.
	 */
	public static boolean cameraOpenStatus = false;
	/**
	 * Latest result of GET_PARAMETERS, read by getParameters after waitDone.
	 */
	private Camera.Parameters mParameters;
	/**
	 * Parameters kept across reopenings: read from the camera only on the first open, edited by
	 * startPreviewVideo, and reapplied after a camera server crash.
	 */
	private Camera.Parameters mParamsToSet;
	private SurfaceTexture mSurfaceTexture;

	private static JMCameraManager mCameraManager;
	private JMCameraManager() {
        try {
            // vertically centred crop band of the rotated frame
            RectF rectF = new RectF(0, (MediaInfo.PRIVIEW_WIDTH * 16.0f - MediaInfo.PRIVIEW_HEIGHT * 9.0f) / (MediaInfo.PRIVIEW_WIDTH * 16.0f * 2.0f), 1.0f, (MediaInfo.PRIVIEW_WIDTH * 16.0f + MediaInfo.PRIVIEW_HEIGHT * 9.0f) / (MediaInfo.PRIVIEW_WIDTH * 16.0f * 2.0f));
            Log.e("YuvCroper", "MediaInfo.PRIVIEW_WIDTH=" + MediaInfo.PRIVIEW_WIDTH + " MediaInfo.PRIVIEW_HEIGHT=" + MediaInfo.PRIVIEW_HEIGHT + " rectF=" + rectF.toString());
            // With 960x540 the band runs from about 0.342 to 0.658 of the rotated frame's height.
            // That is a fraction 540*9/(960*16) ≈ 0.316, about 304 of its 960 rows, the 16:9
            // height for a 540-wide frame. The dimensions are passed in swapped order because the
            // frame being cropped is already rotated 90 degrees.
            yuvCroper = new YuvCroper(YuvCroper.YUV_420P, MediaInfo.PRIVIEW_HEIGHT, MediaInfo.PRIVIEW_WIDTH, rectF);
        } catch (Exception e) {
            // On failure yuvCroper stays null.
            e.printStackTrace();
        }
	}

    private YuvCroper yuvCroper;

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static JMCameraManager getInstance(){
		if (mCameraManager == null){
			mCameraManager = new JMCameraManager();
		}

		return mCameraManager;
	}

	public Camera getmCamera() {
		return mCamera;
	}

	public CameraHandler getmBackgroundHandler() {
		return mBackgroundHandler;
	}

	/**
	 * Only the first call creates the thread and its handler. The handler is bound to the thread's
	 * looper, so every message and post runs there, in FIFO order.
	 */
	private void startBackgroundThread() {
		if (mBackgroundThread == null){
			mBackgroundThread = new HandlerThread("Camera Background Thread");
			mBackgroundThread.start();
			mBackgroundThread.setPriority(Thread.MAX_PRIORITY);
			mBackgroundHandler = new CameraHandler(mBackgroundThread.getLooper());
			log.info("Cam start BackgroundThread~~~");
		}
	}

	/**
	 * The fields are cleared only after join returns; if interrupted they are kept, so a later
	 * startBackgroundThread creates no new thread.
	 */
	private void stopBackgroundThread() {
		if (mBackgroundThread != null){
			// let the looper finish pending messages before the thread exits
			mBackgroundThread.quitSafely();
			try {
				mBackgroundThread.join();
				mBackgroundThread = null;
				mBackgroundHandler = null;
				log.info("Cam stop BackgroundThread~~~");
			} catch (InterruptedException e) {
				log.error("stopBackgroundThread error!" , e);
			}
		}
	}

	/**
	 * The two YV12 buffers the camera fills in turn, each width*height*3/2 bytes (777600 for
	 * 960x540), allocated in startPreviewVideo.
	 */
	private byte[] mFrameBuffer1 = null;
	private byte[] mFrameBuffer2 = null;

	/**
	 * The buffer the camera filled last that DataSendThread has not yet taken, or null. It is
	 * written under lock by the preview callback and cleared under lock by the send thread.
	 */
	private byte[] mCurFrameBuffer = null;
	/**
	 * Volatile because the preview callback and the send thread read it on other threads;
	 * startSendDataThread clears it and stopSendDataThread sets it.
	 */
	private volatile boolean mStop = true;
	private DataSendThread mDataSendThread;
	private final Object lock = new Object();

	private void startSendDataThread(){
		if (mDataSendThread == null){
			mDataSendThread = new DataSendThread();
			mStop = false;
			mDataSendThread.start();
			log.info("Cam start DataSendThread~~~");
		}
	}

	/**
	 * Sets mStop and joins, so on return no thread is sending frames. Clearing mCurFrameBuffer
	 * drops an unprocessed frame, and the camera gets buffers again only when startPreviewVideo,
	 * resetCallbackBuffer or the error callback queues them.
	 */
	private void stopSendDataThread(){
		if (mDataSendThread != null){
			try {
				mStop = true;
				mDataSendThread.join();
				mDataSendThread = null;
				mCurFrameBuffer = null;

				log.info("Cam stop DataSendThread~~~");
			} catch (InterruptedException e) {
				log.error("stop send data Thread Error!" , e);
			}
		}
	}

	public boolean isCameraOpen(){
		return cameraOpenStatus;
	}

	/**
	 * Consumer side of the double buffer: waits for a filled buffer, returns the other to the
	 * camera, processes the filled one, then sleeps out the rest of the frame period.
	 */
	class DataSendThread extends Thread {
		
		public DataSendThread() {
			super("Camera DataSendThread");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			// Nanoseconds by which the previous iteration overran its frame period, subtracted
			// from the next sleep.
			long curFrameTimeout = 0;
			long curFrameBegingTime = 0;
			
			log.info("Camera Thread exit!");

			while (!mStop){
				try {
					// Taken before waiting for a frame, so the waiting time counts toward the
					// frame period.
					curFrameBegingTime = SystemClock.elapsedRealtimeNanos();
					// Polls every 10 ms; ends when a frame is published or a stop is requested.
					while (mCurFrameBuffer == null && !mStop) {
						ThreadUtils.sleep(10);
					}

					if (mStop) {
						return;
					}

					if (mCurFrameBuffer != null){
						// Buffer 2 is handed to the camera before buffer 1 is processed, so the
						// next capture overlaps this work. The camera holds just one buffer at a
						// time, so buffer 1 is not overwritten while it is read here. Clearing
						// then re-queueing, both under lock, ensures the callback's later write of
						// buffer 2 cannot be erased by this null.
						if (mCurFrameBuffer == mFrameBuffer1){
							synchronized(lock) {
								mCurFrameBuffer = null;
								mCamera.addCallbackBuffer(mFrameBuffer2);
							}

							if (Constants.PORTRAIT_MODE){

								// Portrait: the frame is rotated clockwise into a fresh array, its
								// width and height swapping. The centred crop is sent as
								// mPrevieHeight wide and cropH tall, while the recorder gets the
								// whole rotated frame.
								byte[] yuv = new byte[mFrameBuffer1.length];
								rotateYv12Degree90(mFrameBuffer1, mPrevieWidth, mPrevieHeight, yuv, true);
                                // portrait: send the centred crop of the rotated frame
                                byte[] cut = yuvCroper.crop(yuv);
                                // A crop whose first byte is zero is not sent, but the frame is
                                // still recorded.
                                if (cut[0] != 0){
                                    JniInterface.SendVideoData(cut, mPrevieHeight, cropH, 0);
                                }

                                // Encoding happens only while the record state is 1 and both the
                                // recorder and its video encoder exist.
                                if (GloableConfig.getInstance().getRecordState() == 1) {
                                    if (JMediaRecorder.getInstance().getmMediaRecorder() != null &&
                                            JMediaRecorder.getInstance().getmMediaRecorder().getVideoEncoder() != null) {
                                        VideoEncoder.onPreviewCallbackWithBuffer(yuv, 0);
                                    }
                                }
							} else {
                                // Landscape: the camera buffer is sent and encoded as is. It is
                                // returned to the camera only on the next swap, so it stays
                                // unchanged during these calls.
                                JniInterface.SendVideoData(mFrameBuffer1, mPrevieWidth, mPrevieHeight, 0);

                                if (GloableConfig.getInstance().getRecordState() == 1) {
                                    if (JMediaRecorder.getInstance().getmMediaRecorder() != null &&
                                            JMediaRecorder.getInstance().getmMediaRecorder().getVideoEncoder() != null) {
                                        VideoEncoder.onPreviewCallbackWithBuffer(mFrameBuffer1, 0);
                                    }
                                }
							}
						} else if (mCurFrameBuffer == mFrameBuffer2){
							synchronized(lock) {
								mCurFrameBuffer = null;
								mCamera.addCallbackBuffer(mFrameBuffer1);
							}
							
							if (Constants.PORTRAIT_MODE){

								byte[] yuv = new byte[mFrameBuffer2.length];
								rotateYv12Degree90(mFrameBuffer2, mPrevieWidth, mPrevieHeight, yuv, true);

                                byte[] cut = yuvCroper.crop(yuv);
                                if (cut[0] != 0){
                                    JniInterface.SendVideoData(cut, mPrevieHeight, cropH, 0);
                                }

                                if (GloableConfig.getInstance().getRecordState() == 1) {
                                    if (JMediaRecorder.getInstance().getmMediaRecorder() != null &&
                                            JMediaRecorder.getInstance().getmMediaRecorder().getVideoEncoder() != null) {
                                        VideoEncoder.onPreviewCallbackWithBuffer(yuv, 0);
                                    }
                                }
							} else {
                                JniInterface.SendVideoData(mFrameBuffer2, mPrevieWidth, mPrevieHeight, 0);

                                if (GloableConfig.getInstance().getRecordState() == 1) {
                                    if (JMediaRecorder.getInstance().getmMediaRecorder() != null &&
                                            JMediaRecorder.getInstance().getmMediaRecorder().getVideoEncoder() != null) {
                                        VideoEncoder.onPreviewCallbackWithBuffer(mFrameBuffer2, 0);
                                    }
                                }
							}
						}
					}
					
					// Time left in this frame period, in nanoseconds; at 25 fps the period is
					// 40,000,000. If a frame takes 45 ms, left is -5 ms and is kept as overrun. If
					// the next frame takes 10 ms, its sleep is 30 - 5 = 25 ms.
					long left = 1000000000 / MediaInfo.PRIVIEW_FRAME_RATE - (SystemClock.elapsedRealtimeNanos() - curFrameBegingTime);
					if (left > 0){
						// subtract the previous frame's overrun from this frame's sleep
						left -= curFrameTimeout;
						curFrameTimeout = 0;
						if (left > 0){
							// Splits the nanoseconds into whole milliseconds and the remainder;
							// e.g. 25,300,000 ns gives 25 ms and 300,000 ns.
							ThreadUtils.sleep(left / 1000000, (int) (left % 1000000));
						}
					} else {
						curFrameTimeout = -left;
					}

				} catch (Exception e) {
					// Errors are logged, and the loop goes on with the next frame.
					log.error("DataSendThread Process Error!", e);
				}
			}
		}
	}

    /**
     * Takes effect only if called before openCamera; startPreviewVideo uses the SurfaceView when
     * one is set, otherwise an offscreen texture.
     */
    public void setDisplayWindow(SurfaceView sv){
        this.sv = sv;
    }

    private SurfaceView sv = null;

    /**
     * Rounds to the nearest multiple of 4, with a remainder of exactly 2 rounding down and 4 as
     * the minimum; a size at or above max returns max. For height 540: 540*9/16 = 303 by integer
     * division, 303/4 = 75.75, so 76*4 = 304; 302 gives 300.
     */
    private int roundTo4(int size, int max) {
        if (size < max) {
            if ((float) size/ 4.0f - (int) ((float) size / 4.0f) > 0.5f)
                size = ((int) ((float) size / 4.0f + 0.5 )) * 4;
            else
                size = ((int) ((float) size / 4.0f )) * 4;

            if (size < 4)
                size = 4;
        } else {
            size = max;
        }

        return size;
    }

    /**
     * Returns true only if a camera object was obtained. The open runs on the background thread,
     * so the camera delivers its callbacks on that thread's looper, and waitDone makes this call
     * synchronous. A lock timeout after 2.5 s throws, is caught below, and yields false.
     */
    public boolean openCamera() {

		try {

			if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
				log.error("Time out waiting to lock camera opening.");
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}

            mPrevieWidth = MediaInfo.PRIVIEW_WIDTH;
            mPrevieHeight = MediaInfo.PRIVIEW_HEIGHT;

			//  高度 * 9 / 16 四舍五入到4的倍数
			cropH = roundTo4(mPrevieHeight * 9 / 16, mPrevieHeight);

			// Started here, so any wrapper called before openCamera finds mBackgroundHandler null.
			startBackgroundThread();
			
			mBackgroundHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
                        try {
                            // Camera id 1000 is tried first; any exception falls back to id 0.
                            mCamera = Camera.open(1000);
                            Log.e("JMCamera", "Camera 1000 was found");
                        } catch (Exception e){
                            Log.e("JMCamera", "No camera device associated with current id was found");
                            mCamera = Camera.open(0);
                        }

						if (mCamera != null) {
							// Fetched only on the first successful open, so edits made by
							// startPreviewVideo survive later reopenings.
							if (mParamsToSet == null) {
								mParamsToSet = mCamera.getParameters();
							}
							cameraOpenStatus = true;
						}
					} catch (Exception e) {
						log.error("Camera.open() Error", e);
					} finally {
						// Also when no camera opens, so that closeCamera does not wait for good.
						mCameraOpenCloseLock.release();
					}
				}
			});
			
			waitDone();
			
			if (mCamera != null){
				log.info("Camera.open() Ok");
				mBackgroundHandler.sendEmptyMessage(CAMERA_OPEN_OK);
				// Configures and starts the preview and the send thread before returning true.
				startPreviewVideo();
				return true;
			} else {
				cameraOpenStatus = false;
				mBackgroundHandler.sendEmptyMessage(CAMERA_OPEN_ERROR);
			}
			
		} catch (Exception e) {
			log.error("Camera.open() Error", e);
		}

		return false;
	}

    private int mPrevieWidth = 960;
    private int mPrevieHeight = 540;

	public void setPreviewDisplay(SurfaceHolder cb){
		mBackgroundHandler.obtainMessage(SET_PREVIEW_DISPLAY, cb).sendToTarget();
	}

	/**
	 * Stops recording first, then waits through the semaphore for any open in progress. The send
	 * thread is stopped before the camera is released because it calls addCallbackBuffer on
	 * mCamera directly. The handler steps end with waitDone, so the release has run before the
	 * looper quits.
	 */
	public void closeCamera(){
		try {
            JMediaRecorder.getInstance().stop();

			mCameraOpenCloseLock.acquire();
			
			stopSendDataThread();
			
			if (mBackgroundHandler != null){
				stopPreview();
				setPreviewCallbackWithBuffer(null);
				release();
			}
			
			cameraOpenStatus = false;

			if (mSurfaceTexture != null){
				mSurfaceTexture.release();
				mSurfaceTexture = null;
			}
			
			stopBackgroundThread();
			log.info("Camera.close() Ok");
		} catch (InterruptedException e) {
			log.error("Camera.close() Error", e);
		} finally {
			mCameraOpenCloseLock.release();
		}
	}

	private boolean isCapture = false;
	private long sendRebootTimeout = 0;

	/**
	 * A true result only means the capture was queued. The JPEG is written later by
	 * CapturePictureSave, so the gallery entry and the MSG_MEDIA_CAP event come before the file
	 * exists.
	 */
	public boolean takeSingalPicture(){

		// The file name joins the IMEI, the current date string and the suffix -11; quality 85, no
		// upload.
		String imPath = AppUtils.CAP_PIC_PATH + "/" + SystemAPI.instance().getImei() + "-" + DateUtils.nowDay2() + "-11.jpg";
		boolean ret = takePictureAsync(imPath, 85, false, null, null);

		if (ret) {

			AlarmEventListener.getInstance().post(AlarmEventListener.MSG_MEDIA_CAP, 0);

			GalleryManager.getInstance().addFile(imPath);
		}

		return ret;
	}

    public void uploadAlarmImg(String data){
        // Quality 50 with upload, passing the sensor data and event type alarmpic; the result of
        // the request is not checked.
        takePictureAsync(AppUtils.CAP_PIC_PATH + "/" + SystemAPI.instance().getImei() + "-" + DateUtils.nowDay2() + ".jpg", 50, true, data, "alarmpic");
		log.info("uploadAlarmImg data = " + data);
    }

	private boolean hasVoiceReadTTS = false;

	public void uploadFixImg(){

		// Same as uploadAlarmImg, with no sensor data and event type fixpic.
		takePictureAsync(AppUtils.CAP_PIC_PATH + "/" + SystemAPI.instance().getImei() + "-" + DateUtils.nowDay2() + ".jpg", 50, true, null, "fixpic");
		log.info("uploadFixImg start....");
	}

	/**
	 * Refuses while a capture is pending, with no camera, or with no SD card; otherwise sets
	 * isCapture and queues the capture. isCapture is cleared in the picture callback, on a
	 * takePicture exception, or by lock().
	 */
	public boolean takePictureAsync(final String filePath, final int quality, final boolean uploadFlag, final String sensorData, final String eventType) {

		if ((isCapture == true) || (mCamera == null)){
			return false;
		}

		if (SDCardUtils.getInsSDCardPath() == null){
			log.error("SdCard is not exists, takePictureAsync return!");
			return false;
		}

		isCapture = true;

		mBackgroundHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				log.debug("takePictureAsync begin.........");

				try{
					
					final long capTime = SystemClock.elapsedRealtime();
					mCamera.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(final byte[] data, Camera camera) {

							// takePicture stops the preview, so it is restarted at once to keep
							// frames flowing to the send thread.
							mCamera.startPreview();

							// The data is copied before a new thread saves it, leaving the
							// camera's array free.
							new CapturePictureSave(filePath, quality, Arrays.copyOf(data, data.length), uploadFlag, sensorData, eventType).start();

							isCapture = false;

							log.debug("takePictureAsync end......... pending time = " + (SystemClock.elapsedRealtime() - capTime) + "ms");

						}
					});
				} catch (Exception e) {
					isCapture = false;
					log.error("Camera.takePicture Error!", e);
				}

			}
		});

		return true;
	}

	/**
	 * Synchronous: GET_PARAMETERS stores the camera's parameters in mParameters on the background
	 * thread. If the camera is null the message is dropped, and the earlier value, possibly null,
	 * is returned.
	 */
	public Camera.Parameters getParameters() {
		mBackgroundHandler.sendEmptyMessage(GET_PARAMETERS);
		waitDone();
		return mParameters;
	}

	/**
	 * Only the latest call takes effect, because earlier unhandled SET_PARAMETERS messages are
	 * removed. The parameters travel as a flattened string, a snapshot taken now, and are
	 * unflattened into mParamsToSet before being applied.
	 */
	private void setCameraParameters(Camera.Parameters params) {
		mBackgroundHandler.removeMessages(SET_PARAMETERS);
		if (params == null){
			log.error("null parameters in setParameters()");
		}else{
			mBackgroundHandler.obtainMessage(SET_PARAMETERS, params.flatten()).sendToTarget();
		}
	}

	/**
	 * These wrappers only queue a message and return; the call runs later on the background
	 * thread, after anything already queued. Before openCamera, mBackgroundHandler is null and
	 * they throw NullPointerException.
	 */
	public void setPreviewTextureAsync(SurfaceTexture surfaceTexture){
		mBackgroundHandler.obtainMessage(SET_PREVIEW_TEXTURE_ASYNC, surfaceTexture).sendToTarget();
	}

	public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		mBackgroundHandler.obtainMessage(SET_PREVIEW_CALLBACK_WITH_BUFFER, cb).sendToTarget();
	}

	public void addCallbackBuffer(byte[] callbackBuffer) {
		mBackgroundHandler.obtainMessage(ADD_CALLBACK_BUFFER, callbackBuffer).sendToTarget();
	}

	public void setErrorCallback(Camera.ErrorCallback cb) {
		mBackgroundHandler.obtainMessage(SET_ERROR_CALLBACK, cb).sendToTarget();
	}

	public void autoFocus() {
		mBackgroundHandler.obtainMessage(AUTO_FOCUS, autoFocusCallback).sendToTarget();
	}

	/**
	 * Removing pending autofocus requests keeps a stale focus from running after the cancel.
	 */
	public void cancelAutoFocus() {
		mBackgroundHandler.removeMessages(AUTO_FOCUS);
		mBackgroundHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
	}

	private int frameCount = 0;
    private long frameTime = SystemClock.elapsedRealtime();

	/**
	 * Elapsed-realtime milliseconds of the latest preview frame, also copied into the system state
	 * info.
	 */
	public long mLastPreviewFrameTime = SystemClock.elapsedRealtime();

	/**
	 * Runs on the background looper, the thread that opened the camera. The buffer is published
	 * only while the send thread runs; otherwise it is not re-queued, and the camera gets no more
	 * buffers until they are added again.
	 */
	private Camera.PreviewCallback mYV12PreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!mStop){
				synchronized(lock) {
					mCurFrameBuffer = data;
				}
			}

			++frameCount;
			mLastPreviewFrameTime = SystemClock.elapsedRealtime();

			if (SystemAPI.instance().getStateInfo() != null){
				SystemAPI.instance().getStateInfo().setLastSendFrameTime(mLastPreviewFrameTime);
			}

			// Window of at least 1000 ms: 30 frames counted when 1003 ms have passed gives
			// CameraFPS = 30.
			if (mLastPreviewFrameTime - frameTime >= 1000){
				CameraFPS = frameCount;
				Log.i(TAG ,  "fps = " + CameraFPS);
				frameCount = 0;
				frameTime = mLastPreviewFrameTime;
			}
		}
	};

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				Log.e(TAG ,  "AutoFocusCallback");
			}
		}
	}; 

	/**
	 * Restarts the double-buffer cycle by queueing buffer 1 and re-registering the callback;
	 * buffer 2 follows once the send thread takes buffer 1.
	 */
	public void resetCallbackBuffer(){
		addCallbackBuffer(mFrameBuffer1);
		setPreviewCallbackWithBuffer(mYV12PreviewCallback);
	}
	
	/**
	 * Order matters here. Parameters, the first buffer and the callback are queued before
	 * startPreview, which waits for the queue, so the first frame finds a buffer and a callback.
	 * Only buffer 1 is queued; the send thread hands over buffer 2.
	 */
	private void startPreviewVideo(){
		if (mCamera != null){

			int width = mPrevieWidth;
			int height = mPrevieHeight;
			int dataLen = width * height * 3 / 2;

			mFrameBuffer1 = new byte[dataLen];
			mFrameBuffer2 = new byte[dataLen];

			setErrorCallback(mErrorCallback);

            // Recording hint, YV12 format, focus mode and preview size are set on mParamsToSet and
            // applied in one SET_PARAMETERS message.
            mParamsToSet.setRecordingHint(true);
            mParamsToSet.setPreviewFormat(ImageFormat.YV12);
			chooseCameraMode(mParamsToSet);
			choosePreviewSize(mParamsToSet, width, height);

			setCameraParameters(mParamsToSet);

			addCallbackBuffer(mFrameBuffer1);

			setPreviewCallbackWithBuffer(mYV12PreviewCallback);
			mLastPreviewFrameTime = SystemClock.elapsedRealtime();
			
			if (sv != null && sv.getHolder() != null){
				setPreviewDisplay(sv.getHolder());
			} else {
				if (mSurfaceTexture == null){
					// Offscreen preview target, used when no SurfaceView is set; it is created
					// once and kept until closeCamera releases it.
					mSurfaceTexture = new SurfaceTexture(10);
				}
				setPreviewTextureAsync(mSurfaceTexture);
			}

			startPreview();
            // Called directly on the camera after startPreview has run. It turns only the
            // on-screen preview, not the bytes given to the preview callback, which DataSendThread
            // rotates itself.
            if (Constants.PORTRAIT_MODE) {
                mCamera.setDisplayOrientation(90);
            }

			startSendDataThread();


			// The storage warning is spoken at most once per instance, tracked by hasVoiceReadTTS;
			// the text says the reserved recording space is too small.
			boolean isOverSpace = SDCardUtils.isOverSpace();
			if (isOverSpace && !hasVoiceReadTTS) {
				hasVoiceReadTTS = true;
				TTSController.getInstance().playText("录像预留空间不足");
			}

		}
	}

	//Choose a camera mode.
	private void chooseCameraMode(Camera.Parameters parms) {
		// Continuous video focus is set when supported; the scene mode is only checked and logged.
		List<String> focusModes = parms.getSupportedFocusModes();
		if (focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			Log.e(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
		}else{
			Log.e(TAG ,  "not supported FOCUS_MODE_CONTINUOUS_VIDEO");
		}
		
		List<String> sceneModes = parms.getSupportedSceneModes();
		if (sceneModes != null
				&& sceneModes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
		}else{
			Log.e(TAG ,  "not supported SCENE_MODE_ACTION");
		}
	}

	//choose a preview size for camera preview.
	private void choosePreviewSize(Camera.Parameters parms, int width, int height) {
		// Uses the requested size if the camera lists it, else the preferred video size, else the
		// camera's default.
		Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
		if (ppsfv != null)
			Log.e(TAG, "Camera preferred preview size for video is " + ppsfv.width + "x" + ppsfv.height);

		for (Camera.Size size : parms.getSupportedPreviewSizes()) {
			Log.e(TAG, "Camera getSupportedPreviewSizes for video is " + size.width + "x" + size.height);
			if (size.width == width && size.height == height) {
				parms.setPreviewSize(width, height);
				return;
			}
		}

		Log.e(TAG, "Unable to set preview size to " + width + "x" + height);
		if (ppsfv != null) {
			parms.setPreviewSize(ppsfv.width, ppsfv.height);
		}
		// else use whatever the default size is
	}

	/**
	 * Only CAMERA_ERROR_SERVER_DIED is acted on; other codes are just logged. The camera is
	 * rebuilt in place by calling the new object directly rather than the handler wrappers, since
	 * this runs on the background thread, where waitDone could not return. Any exception posts
	 * MSG_REBOOT_MEDIA.
	 */
	private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			log.error("Camera ErrorCallback code = " + error);

            try {
                if (error == Camera.CAMERA_ERROR_SERVER_DIED) {

                    JMediaRecorder.getInstance().stop();

                    // Stopping the send thread first keeps it from calling addCallbackBuffer on
                    // the dead camera.
                    stopSendDataThread();

                    camera.release();
                    mCamera = null;
                    cameraOpenStatus = false;
                    log.error("Camera ErrorCallback camera.release()");
                    try {
                        mCamera = Camera.open(1000);
                    } catch (Exception e){
                        Log.e("JMCamera", "No camera device associated with current id was found");
                        mCamera = Camera.open(0);
                    }
                    log.error("Camera ErrorCallback Camera.open()");

                    if (mCamera != null) {
                        cameraOpenStatus = true;
                        mCamera.setErrorCallback(mErrorCallback);
                        // The saved mParamsToSet restores the same format and size, so the
                        // existing buffers still fit; as on the first start, only buffer 1 is
                        // queued.
                        mCamera.setParameters(mParamsToSet);
                        mCamera.addCallbackBuffer(mFrameBuffer1);
                        mCamera.setPreviewCallbackWithBuffer(mYV12PreviewCallback);
                        // The preview goes back where it was: the SurfaceView, or the offscreen texture.
                        if (sv != null) mCamera.setPreviewDisplay(sv.getHolder());
                        else mCamera.setPreviewTexture(mSurfaceTexture);
                        mCamera.startPreview();
                        if (Constants.PORTRAIT_MODE) {
			                mCamera.setDisplayOrientation(90);
                        }
                        log.error("Camera ErrorCallback Camera.set ```");

                        startSendDataThread();

                        JMediaRecorder.getInstance().start();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                AlarmEventListener.getInstance().post(AlarmEventListener.MSG_REBOOT_MEDIA);
            }
		}
	};

	/**
	 * Set by RECONNECT on the background thread and rethrown by reconnect() after waitDone.
	 */
	private IOException mReconnectException;

	/**
	 * Log label for a message id; an unknown id gives a text containing its number.
	 */
	private static String getMsgLabel(final int msg){

		String label;

		switch (msg){

			case RELEASE:
				label = "[release] ";
				break;
			case RECONNECT:
				label = "[reconnect] ";
				break;
			case UNLOCK:
				label = "[unlock] ";
				break;
			case LOCK:
				label = "[lock] ";
				break;
			case SET_PREVIEW_TEXTURE_ASYNC:
				label = "[setPreviewTexture] ";
				break;
			case START_PREVIEW_ASYNC:
				label = "[startPreviewAsync] ";
				break;
			case STOP_PREVIEW:
				label = "[stopPreview] ";
				break;
			case SET_PREVIEW_CALLBACK_WITH_BUFFER:
				label = "[setPreviewCallbackWithBuffer] ";
				break;
			case ADD_CALLBACK_BUFFER:
				label = "[addCallbackBuffer] ";
				break;
			case AUTO_FOCUS:
				label = "[autoFocus] ";
				break;
			case CANCEL_AUTO_FOCUS:
				label = "[cancelAutoFocus] ";
				break;
			case SET_ERROR_CALLBACK:
				label = "[setErrorCallback] ";
				break;
			case SET_PARAMETERS:
				label = "[setParameters] ";
				break;
			case GET_PARAMETERS:
				label = "[getParameters] ";
				break;
			case CAMERA_OPEN_OK:
				label = "[openCameraOk] ";
				break;
			case CAMERA_OPEN_ERROR:
				label = "[openCameraError] ";
				break;
			default:
				label = "unknown message msg id = " + msg;
				break;

		}

		return label;

	}
	
	/**
	 * Runs the queued camera calls one at a time on the background thread. Runnables posted by
	 * waitDone and openCamera skip handleMessage, so they run even while the camera is null.
	 */
	private class CameraHandler extends Handler {

	    CameraHandler(Looper looper) {
	        super(looper);
	    }
	    
	    @Override
	    public void handleMessage(final Message msg) {
	    	long now = SystemClock.uptimeMillis();
	    	// Every message is dropped while no camera exists, including all those queued after
	    	// RELEASE.
	    	if (mCamera == null){
	    		log.error("[handleMessage] camera device is null,return! ");
	    		return;
	    	}

	    	// The pending time is how long the message waited in the queue.
	    	log.info("[handleMessage]msg.what = " + getMsgLabel(msg.what) + " | " +  msg.what + " pending time = " + (now -  msg.getWhen()) + "ms.");
	    	try{
	    		switch (msg.what) {

	    		case RELEASE:
	    			mCamera.release();
	    			mCamera = null;
	    			break;
	    		case RECONNECT:
	    			// Cleared first, so reconnect() sees only an exception from this attempt; the
	    			// IOException is stored rather than taking the release path below.
	    			mReconnectException = null;
	    			try {
	    				mCamera.reconnect();
						log.info("reconnect camera device = " + mCamera);
					} catch (IOException ex) {
						mReconnectException = ex;
					}
	    			break;
	    		case UNLOCK:
	    			mCamera.unlock();
	    			break;
	    		case LOCK:
	    			mCamera.lock();
	    			break;
	    		case SET_PREVIEW_TEXTURE_ASYNC:
	    			mCamera.setPreviewTexture((SurfaceTexture) msg.obj);
	    			break;
	    		case START_PREVIEW_ASYNC:
	    			mCamera.startPreview();
	    			break;
	    		case STOP_PREVIEW:
	    			mCamera.stopPreview();
	    			break;
	    		case SET_PREVIEW_CALLBACK_WITH_BUFFER:
	    			if(msg.obj == null)
	    				mCamera.setPreviewCallbackWithBuffer(null);
	    			else 
	    				mCamera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) msg.obj);
	    			break;
	    		case SET_PREVIEW_DISPLAY:
	    			if(msg.obj != null)
	    				mCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
	    			break;
	    		case ADD_CALLBACK_BUFFER:
	    			mCamera.addCallbackBuffer((byte[]) msg.obj);
	    			break;
	    		case AUTO_FOCUS:
	    			mCamera.autoFocus((Camera.AutoFocusCallback) msg.obj);
	    			break;
	    		case CANCEL_AUTO_FOCUS:
	    			mCamera.cancelAutoFocus();
	    			break;
	    		case SET_ERROR_CALLBACK:
	    			mCamera.setErrorCallback((Camera.ErrorCallback) msg.obj);
					break;
	    		case SET_PARAMETERS:
	    			// Unflattening into mParamsToSet keeps it current for reopening after a crash.
	    			mParamsToSet.unflatten((String) msg.obj);
	    			mCamera.setParameters(mParamsToSet);
	    			break;
	    		case GET_PARAMETERS:
	    			mParameters = mCamera.getParameters();
	    			break;
	    		default:
	    			break;
	    		}
	    	} catch (Exception e) {

				// A failure in any camera call other than RELEASE releases the camera, marks it
				// closed and asks for a media reboot; later messages are dropped because mCamera
				// is null.
				if (msg.what != RELEASE && mCamera != null){
					// release the failing camera and request a media reboot
					try {
						log.error("[handleMessgae]release the camera.", e);
						mCamera.release();
						mCamera = null;
						cameraOpenStatus = false;
					} catch (Exception e1) {
						log.error("Fail to release the camera.");
					} finally {
						log.info("Camera Exception, Reboot Media!!!");
						AlarmEventListener.getInstance().post(AlarmEventListener.MSG_REBOOT_MEDIA);
					}
				}

	    	}
	    }
	}

	/**
	 * Rotates each YV12 plane separately: the width x height Y plane, then the two half-width,
	 * half-height chroma planes that follow it. For 960x540 the chroma planes start at 518400 and
	 * 648000 and hold 129600 bytes each. Each output plane keeps its offset since its size is
	 * unchanged, while its dimensions swap.
	 */
	private void rotateYv12Degree90(byte[] imageData, int imageWidth, int imageHeight, byte[] newImageData, boolean clockWise){
		int pFrameWidth = imageWidth;
		int pFrameHeight = imageHeight;

		if (clockWise)
		{
			rotateRectClockwiseDegree90(imageData, 0, pFrameWidth, pFrameHeight, newImageData, 0);
			rotateRectClockwiseDegree90(imageData, pFrameWidth * pFrameHeight,      pFrameWidth / 2, pFrameHeight / 2,
										newImageData, pFrameWidth * pFrameHeight);
			rotateRectClockwiseDegree90(imageData, pFrameWidth * pFrameHeight * 5 / 4,  pFrameWidth / 2, pFrameHeight / 2,
										newImageData, pFrameWidth * pFrameHeight * 5 / 4);
		}
		else
		{
			rotateRectAnticlockwiseDegree90(imageData, 0, pFrameWidth, pFrameHeight, newImageData, 0);
			rotateRectAnticlockwiseDegree90(imageData, pFrameWidth * pFrameHeight,      pFrameWidth / 2, pFrameHeight / 2,
											newImageData, pFrameWidth * pFrameHeight);
			rotateRectAnticlockwiseDegree90(imageData, pFrameWidth * pFrameHeight * 5 / 4,  pFrameWidth / 2, pFrameHeight / 2,
											newImageData, pFrameWidth * pFrameHeight * 5 / 4);
		}
	}
	/**
	 * Output row x is source column x read bottom to top, so each output row is imageHeight long;
	 * for example, 2x2 a b / c d becomes c a / d b.
	 */
	private void rotateRectClockwiseDegree90(byte[] imageData, int resOffset, int imageWidth, int imageHeight,
			byte[] dstImageData, int dstOffset)
	{
		int m = 0;
		for (int x = 0; x < imageWidth; x++)
		{
			for (int y = imageHeight - 1; y >= 0; y--)
			{
				dstImageData[m + dstOffset] = imageData[resOffset + y * imageWidth + x];
				m++;
			}
		}
	}
	/**
	 * Output rows take source columns from right to left, each read top to bottom; for example,
	 * 2x2 a b / c d becomes b d / a c.
	 */
	private void rotateRectAnticlockwiseDegree90(byte[] imageData, int resOffset, int imageWidth, int imageHeight,
			byte[] dstImageData, int dstOffset)
	{
		int m = 0;
		for (int x = imageWidth - 1; x >= 0; x--)
		{
			for (int y = 0; y < imageHeight; y++)
			{
				dstImageData[m + dstOffset] = imageData[resOffset + y * imageWidth + x];
				m++;
			}
		}
	}

	/**
	 * Rotates the Y plane clockwise like rotateRectClockwiseDegree90. It then treats the area
	 * after it as interleaved chroma byte pairs with rows imageWidth long, writing them from the
	 * end of the output backwards.
	 */
	private byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight)
    {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];

        // Rotate the Y luma
        int i = 0;
        for(int x = 0; x < imageWidth; x++) {
            for(int y = imageHeight - 1; y >= 0; y--) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }

        // Rotate the U and V color components

        i = imageWidth * imageHeight * 3 / 2 - 1;
        for(int x = imageWidth - 1; x > 0; x = x - 2) {
            for(int y = 0; y < imageHeight / 2; y++) {
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
                i--;
            }
        }

        return yuv;


    }

	/**
	 * Synchronous wrappers: each queues its message and waits until the background thread has
	 * handled it. After release, mCamera is null and later messages are dropped.
	 */
	public void release() {
        mBackgroundHandler.sendEmptyMessage(RELEASE);
        waitDone();
    }
	
	public void reconnect() throws IOException {
        mBackgroundHandler.sendEmptyMessage(RECONNECT);
        waitDone();
        if (mReconnectException != null) {
            throw mReconnectException;
        }
    }

	public void unlock(){
		 mBackgroundHandler.sendEmptyMessage(UNLOCK);
		 waitDone();
	}
	
	public void lock(){
		mBackgroundHandler.sendEmptyMessage(LOCK);
		// Also clears isCapture, allowing a new capture.
		isCapture = false;
		waitDone();
	}
	
	private void startPreview() {
        mBackgroundHandler.sendEmptyMessage(START_PREVIEW_ASYNC);
        waitDone();
    }
	
	public void stopPreview() {
        mBackgroundHandler.sendEmptyMessage(STOP_PREVIEW);
        waitDone();
    }
	
	/**
     * Blocks the calling thread until {@link #mBackgroundHandler} has handled
     * everything queued before this call.
     */
    public boolean waitDone() {
        // The Runnable is posted while this thread holds the monitor, and the background thread
        // can notify only after wait() releases it, so the wake-up cannot be missed. Calling this
        // on the background thread itself would block forever, since that thread could never run
        // the Runnable.
        final Object waitDoneLock = new Object();
        final Runnable unlockRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (waitDoneLock) {
                    waitDoneLock.notifyAll();
                }
            }
        };

        synchronized (waitDoneLock) {
            mBackgroundHandler.post(unlockRunnable);
            try {
                waitDoneLock.wait();
            } catch (InterruptedException ex) {
                Log.v(TAG, "waitDone interrupted");
                return false;
            }
        }
        return true;
    }

	/**
	 * Height of the portrait crop sent to native code, set in openCamera; for height 540 it is
	 * 304.
	 */
	private int cropH = 0;
}
