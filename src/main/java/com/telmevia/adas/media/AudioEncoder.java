/*
 * Captures stereo 16-bit PCM from the microphone and hands each chunk to a listener, while
 * managing an AAC MediaCodec whose lifecycle follows the recording. The calls must come in order:
 * prepareAudioEncoder() opens the AudioRecord, configures the codec and starts capture;
 * startAudioRecording() launches the reader thread and starts the codec; stopAudioRecording() ends
 * the thread; releaseAudioEncoder() frees the codec. The shared encode state inherited from
 * Encoder controls the reader loop. Pausing only changes that state, so chunks keep flowing, and
 * dropAudioFrame() records the paused span.
 */
package com.telmevia.adas.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class AudioEncoder extends Encoder {

	private static final boolean DEBUG = true;
    private static final String TAG = "AudioEncoder";
    private static final int[] AUDIO_SOURCES = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };
    
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 40000;
    private static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLES_PER_FRAME = 1024 * 4;
    public static final int FRAMES_PER_BUFFER = 25;
    
    private static final int IFRAME_INTERVAL = 1;	// in seconds between I-frames
    
    private int aSampleRate;
    private int aChannelCount;
    private int abits;

	private AudioRecord audioRecord;
	private byte[] abuffer;
	
    private MediaCodec mMediaCodec;
    /**
     * Created once in prepareAudioEncoder() and passed unchanged with every chunk; nothing in this
     * class fills it.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    
    private Thread mRecordingThread;
    
    /**
     * Called on the recording thread with a fresh copy of the PCM bytes read, so the receiver may
     * keep the array.
     */
    public interface DrainAudioBufferListener {
    	public void drainEncoder(MediaCodec.BufferInfo bufferInfo, byte[] buffer, int size);
    }
    
    private DrainAudioBufferListener mAudioBufferListener;
    
    public void setDrainAudioBufferListener(DrainAudioBufferListener listener) {
    	mAudioBufferListener = listener;
    }
    
	@Override
	public MediaCodec getMediaCodec() {
		return mMediaCodec;
	}
	
	/**
     * select the first codec that match a specific MIME type
     * @param mimeType
     * @return null if no codec matched
     */
    @SuppressWarnings("deprecation")
	private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
    	Log.v(TAG, "selectAudioCodec:");

    	MediaCodecInfo result = null;
    	// get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
LOOP:	for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
    		if (!codecInfo.isEncoder()) {	// skip decoders
    			continue;
    		}
    		final String[] types = codecInfo.getSupportedTypes();
    		for (int j = 0; j < types.length; j++) {
    			if (DEBUG) Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                // Type names are compared case-insensitively, and the search stops at the first
                // encoder that matches, so codec list order decides the choice.
                if (types[j].equalsIgnoreCase(mimeType)) {
                	if (result == null) {
                		result = codecInfo;
                		break LOOP;
                	}
                }
            }
        }
        return result;
    }
	
    public void prepareAudioEncoder() throws IOException {
    	// Must come before the format is built, because the sample rate and channel count used
    	// below are set by initAudioDevice().
    	initAudioDevice();
    	
    	if (DEBUG) Log.v(TAG, "prepare:");
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            // With no matching codec, mMediaCodec stays null and recording is never started, so a
            // later startAudioRecording() only runs the reader thread.
            return;
        }
        if (DEBUG) Log.i(TAG, "selected codec: " + audioCodecInfo.getName());

        mBufferInfo = new MediaCodec.BufferInfo();
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, aSampleRate, aChannelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        if (DEBUG) Log.i(TAG, "format: " + format);

        // The codec instance comes from the MIME type, not from the info selected above; that info
        // is only checked for existence and logged.
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        setEncodeState(ENCODE_STATE_CONFIGURED);
        if (DEBUG) Log.i(TAG, "prepare finishing");
        if (DEBUG) Log.i(TAG, "prepareAudioEncoder end");
        
        // Capture begins here, before the reader thread exists, so audio recorded between prepare
        // and start is read later from the AudioRecord's buffer.
        audioRecord.startRecording();
    }
    
    @SuppressWarnings("deprecation")
    private void initAudioDevice() {
    	final int[] sampleRates = new int[]{ SAMPLE_RATE };
    	for (int sampleRate: sampleRates) {
    		final int audioForamt = AudioFormat.ENCODING_PCM_16BIT;
    		final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    		// Twice the platform minimum for 44100 Hz stereo 16-bit audio, to leave headroom.
    		final int buffsize = 2 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioForamt);
    		Log.e(TAG, "buffsize="+buffsize+" sampleRate="+sampleRate);
    		
    		// On failure only an error is logged; the sample rate, channel count and read buffer
    		// keep their previous values (zero and null on the first call).
    		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
    				sampleRate, channelConfig, audioForamt, buffsize);
    		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
    			Log.e(TAG, "initialized the mic failed");
    		} else {
    			aSampleRate = sampleRate;
        		abits = audioForamt;
	    		aChannelCount = channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1;
	    		// Reads are capped at 4096 bytes. For example, a minimum size of 1500 gives
	    		// buffsize 3000, so the buffer is 3000 bytes; any minimum of 2048 or more gives
	    		// 4096.
	    		abuffer = new byte[Math.min(SAMPLES_PER_FRAME, buffsize)];
	    		Log.e(TAG, "---------buffsize="+buffsize+" sampleRate="+sampleRate);
    		}
    	}
    	
    }
    
	public void startAudioRecording() {
		Log.i(TAG, "startAudioRecording");
		// Set before the thread starts so that its loop condition already holds when run() checks
		// it.
		setEncodeState(ENCODE_STATE_RECORDING);
		
        mRecordingThread = new Thread(TAG) {
            @Override
            public void run() {
                Log.v(TAG, "AudioEncoder Recording thread starts");

                Log.v(TAG, "AudioThread:audioRecord="+audioRecord+" getEncodeState()="+getEncodeState());
                if (audioRecord == null) {
                	Log.e(TAG, "failed to initialize AudioRecord");
                } else {
                try {
                	try {
	                    if ((getEncodeState() == ENCODE_STATE_RECORDING) || (getEncodeState() == ENCODE_STATE_PAUSED)) {
	                    	if (DEBUG) Log.v(TAG, "AudioThread:start audio recording");

	                    	try {
	        				// The loop keeps reading while paused as well as recording; only the
	        				// IDLE state set by stopAudioRecording() ends it.
	        				for ( ; (getEncodeState() == ENCODE_STATE_RECORDING || getEncodeState() == ENCODE_STATE_PAUSED) ; ) {
	        					final int readBytes = audioRecord.read(abuffer, 0, abuffer.length);
	        					if (readBytes > 0) {
	        						// set audio data to encoder
	        						byte[] AudioBuffer=new byte[readBytes];
	        						System.arraycopy(abuffer, 0, AudioBuffer, 0, readBytes);
	        						if (mAudioBufferListener != null) {
	        							mAudioBufferListener.drainEncoder(mBufferInfo, 
	        									AudioBuffer, readBytes);
	        						}
	        					}
	        				}
	                    	} finally {
	        					// Runs only if the loop was entered. The outer finally always
	        					// releases the AudioRecord, so after a stop, a new
	        					// prepareAudioEncoder() is needed before recording again.
	        					audioRecord.stop();
	                    	}
	        			}
                    } finally {
	    				audioRecord.release();
	    			}
				} catch (Exception e) {
					Log.e(TAG, "AudioThread#run", e);
				}
                }
                if (DEBUG) Log.v(TAG, "AudioThread:finished");
            }
        };
        mRecordingThread.start();
        Log.i(TAG, "startAudioRecording end");
        
        // start MediaCodec for audio
        if (mMediaCodec != null) {
        	try {
				mMediaCodec.start();
			} catch (IllegalStateException e) {
				// The reader thread is already running at this point; the codec is released and
				// the exception is rethrown to the caller.
				releaseAudioEncoder();
				throw (e);
			}
        }
	}
	
	public void pauseAudioRecording() {
        Log.i(TAG, "pauseAudioRecording");
        setEncodeState(ENCODE_STATE_PAUSED);
        Log.i(TAG, "pauseAudioRecording end");
	}
	
	/**
	 * Called with each frame timestamp; while paused it stores the gap since the latest timestamp,
	 * e.g. latest 1,000,000 us and ptsUs 3,500,000 us store 2,500,000 us.
	 */
	public void dropAudioFrame(long ptsUs) {	
		Log.d(TAG, "dropAudioFrame presentationTimeUs = " + ptsUs + " getEncodeState = " + getEncodeState());
		if (getEncodeState() == ENCODE_STATE_PAUSED) {
			setPausedDurationUs(ptsUs - getLatestPresentationTimeUs());
		}
	}

	public void resumeAudioRecording() {
        Log.i(TAG, "resumeAudioRecording");
        setEncodeState(ENCODE_STATE_RECORDING);
        Log.i(TAG, "resumeAudioRecording end");
	}
	
	public void stopAudioRecording() {
		Log.i(TAG, "stopAudioRecording......");
		if ((getEncodeState() == ENCODE_STATE_RECORDING) || (getEncodeState() == ENCODE_STATE_PAUSED)) {
			// Setting IDLE ends the reader loop; join() then waits until the AudioRecord has been
			// stopped and released, before the codec is stopped.
			setEncodeState(ENCODE_STATE_IDLE);	// this make audio thread to be finished
			try {
				if ((mRecordingThread != null) && mRecordingThread.isAlive()) {
					mRecordingThread.join();
					mRecordingThread = null;
					if (DEBUG) Log.v(TAG, "stopAudioRecording thread join...");
				}
				if (mMediaCodec != null) {
					mMediaCodec.stop();
				}
			} catch (Exception e) {
				Log.e(TAG, "stopAudioRecording failed", e);
			}
	        Log.i(TAG, "stopAudioRecording end");
		} else {
			Log.w(TAG, "stopAudioRecording stream is not started yet");
		}
		
	}
	
	public void releaseAudioEncoder() {
		Log.i(TAG, "releaseAudioEncoder");
		if (mMediaCodec != null) {
			mMediaCodec.release();
			mMediaCodec = null;
		}
		// Clearing the listener means a reader still running delivers no further chunks.
		mAudioBufferListener = null;
		Log.i(TAG, "releaseAudioEncoder end");
	}
}
