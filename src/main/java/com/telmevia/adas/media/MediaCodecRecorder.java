/*
 * Records camera video and, optionally, microphone audio into an MPEG-4 file by feeding raw frames
 * and PCM chunks into MediaCodec encoders and writing their output through one MediaMuxer. Callers
 * configure the recorder through setters, then call prepare, start and, later, stop and release.
 * The encoders call back into the two drainEncoder methods: the audio path queues data and adds
 * its track, and the video path starts the muxer, writes samples, watches the maximum duration and
 * tears the muxer down at end of stream. Both paths compute timestamps from the wall-clock base
 * that start records, and they share the muxer and its started flag.
 */
package com.telmevia.adas.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

@SuppressLint("NewApi")
public class MediaCodecRecorder implements VideoEncoder.DrainVideoBufferListener, AudioEncoder.DrainAudioBufferListener
{
    /**
     * Log tag used by every message in this class.
     */
    private static final String TAG = "MediaCodecRecorder";
    private static final int TIMEOUT_USEC = 0; // 0 非阻塞（立即返回）
    
    /**
     * Callbacks raised from the video drain path, on whatever thread the video encoder uses to
     * call drainEncoder.
     */
    public static interface OnInfoListener
    {
        public void onMaxDurationReached();
        
        public void onFirstVideoFrameRecorded();
        
        public void onMediaMuxerStarted();
        
        public void onMediaMuxerStoped();
    }
    
    /**
     * Holds the muxer track index returned by addTrack; -1 means the track has not been added to
     * the current muxer yet.
     */
    private class TrackInfo
    {
        private int index;
        
        private TrackInfo()
        {
            index = -1;
        }
    }
    
    /**
     * A static lock, so it is shared by every recorder instance; it guards the maximum-duration
     * check and the end-of-stream muxer teardown.
     */
    private static Object sSyncChangeNumEOS = new Object();
    
    private VideoEncoder mVideoEncoder;
    private AudioEncoder mAudioEncoder;
    private String mOutputFilePath;
    private OnInfoListener mOnInfoListener;
    private int mFileFormat;
    /**
     * Number of encoders prepared for this session (0, 1 or 2), recounted on each prepare.
     */
    private int mTotalTrackNum = 0;
    /**
     * Incremented only when the audio codec reports a new output format.
     */
    private int mNumTrackAdded = 0;
    private int mNumEOSNum = 0;
    private int mVideoFrameWidth;
    private int mVideoFrameHeight;
    private int mVideoFrameRate;
    private int mVideoBitRate;
    /**
     * Set only by the video path after both tracks are added and the muxer is started; audio
     * samples are written only while it is true.
     */
    private boolean mMuxerStarted = false;
    /**
     * Running sum of encoded video bytes written to the muxer, used only to log the size in
     * megabytes (5,242,880 bytes / 1024 / 1024 = 5).
     */
    private Long mTotalSize = 0L;
    private TrackInfo mVideoTrackInfo;
    private TrackInfo mAudioTrackInfo;
    private int mRecordingOrientation;
    
    private boolean mMaxDurationReached = false;
    
    /**
     * Set when a video sync frame arrives, and cleared by start.
     */
    private boolean mIsFirstVideoFrameArrived = false;
    
    /**
     * Guards onFirstVideoFrameRecorded so it fires once; nothing in this class clears it again.
     */
    private boolean mIsFirstVideoFrameReady = false;
    
    /**
     * True once the audio track is in the muxer; the video path waits for it before starting the
     * muxer when an audio encoder is set.
     */
    private boolean isAudioAddTrack = false;

    public VideoEncoder getVideoEncoder() {
        return this.mVideoEncoder;
    }
    
    private boolean VERBOSE = true;
    
    /**
     * Recording limit in milliseconds, measured from the moment the muxer starts.
     */
    private long mMaxDurationMs = MediaInfo.RECORD_DURATION_MS;
    
    private float mLatitude = 0;
    
    private float mLongitude = 0;
    /**
     * Counts non-empty video output samples, including any that arrive before the muxer can start
     * and are therefore not written.
     */
    private int mVideoBufferCount = 0;
    
    /**
     * Wall-clock millisecond time at which the muxer started; 0 means it has not started, which
     * disables the duration check.
     */
    private long mStartTime = 0;
    
    private MediaMuxer mMediaMuxer = null;
    
    /**
     * 设置输出格式
     */
    public void setOutputFormat(int fileFormat)
    {
        Log.i(TAG, "Initialize >>> setOutputFormat = " + fileFormat);
        mFileFormat = fileFormat;
    }
    
    public void setMaxDurationMs(long maxDurationMs)
    {
        Log.i(TAG, "Initialize >>> setMaxDurationMs = " + maxDurationMs);
        mMaxDurationMs = maxDurationMs;
    }
    
    /**
     * 设置输出文件路径
     */
    public void setOutputFile(String path)
    {
        Log.i(TAG, "Initialize >>> setOutputFile = " + path);
        mOutputFilePath = path;
    }
    
    public void setOrientationHint(int degrees)
    {
        Log.i(TAG, "Initialize >>> setOrientationHint = " + degrees);
        mRecordingOrientation = degrees;
    }
    
    public void setLocation(float latitude, float longitude)
    {
        Log.i(TAG, "Initialize >>> setLocation latitude = " + latitude + " , longitude = " + longitude);
        mLatitude = latitude;
        mLongitude = longitude;
    }
    
    /**
     * Registers this recorder as the encoder's drain listener, so encoded video reaches
     * drainEncoder, and creates a fresh track holder with index -1.
     */
    public void setVideoEncoder(VideoEncoder videoEncorder)
    {
        Log.i(TAG, "Initialize >>> setVideoEncoder = " + videoEncorder);
        mVideoEncoder = videoEncorder;
        mVideoEncoder.setDrainVideoBufferListener(this);
        mVideoTrackInfo = new TrackInfo();
    }
    
    /**
     * Same wiring as setVideoEncoder, for audio: the encoder's callbacks reach the audio
     * drainEncoder overload.
     */
    public void setAudioEncoder(AudioEncoder videoEncorder)
    {
        Log.i(TAG, "Initialize >>> setAudioEncoder = " + videoEncorder);
        mAudioEncoder = videoEncorder;
        mAudioEncoder.setDrainAudioBufferListener(this);
        mAudioTrackInfo = new TrackInfo();
    }
    
    /**
     * Delegates to the video encoder and does nothing when none is set.
     */
    public void dropVideoFrame(long dropFrameTimeUs)
    {
        if (mVideoEncoder != null)
        {
            mVideoEncoder.dropVideoFrame(dropFrameTimeUs);
        }
    }
    
    public long getVideoPausedDurationUs()
    {
        return null != mVideoEncoder ? mVideoEncoder.getPausedDurationUs() : 0;
    }
    
    public void setVideoFrameRate(int frameRate)
    {
        Log.i(TAG, "Initialize >>> setVideoFrameRate = " + frameRate);
        mVideoFrameRate = frameRate;
    }
    
    public void setVideoSize(int width, int height)
    {
        Log.i(TAG, "Initialize >>> videoFrameWidth = " + width + " videoFrameHeight = " + height);
        mVideoFrameWidth = width;
        mVideoFrameHeight = height;
    }
    
    public void setVideoEncodingBitRate(int bitrate)
    {
        Log.i(TAG, "Initialize >>> setVideoEncodingBitRate = " + bitrate);
        mVideoBitRate = bitrate;
    }
    
    /**
     * All setters must run before this, because it reads their values once: encoder settings,
     * output path, orientation hint and location. The container is always MPEG-4, whatever
     * setOutputFormat received.
     */
    public void prepare()
    {
        Log.i(TAG, "prepare begin " + "mRecordingOrientation = " + mRecordingOrientation);
        
        // Reset per session so a reused recorder counts tracks and end-of-stream events from zero
        // and can report the maximum duration again.
        mNumEOSNum = 0;
        mNumTrackAdded = 0;
        mTotalTrackNum = 0;
        mMaxDurationReached = false;
        
        try
        {
            // The video encoder is always configured as H.264 ("video/avc") with the stored rate,
            // bit rate and frame size.
            if (mVideoEncoder != null)
            {
                mVideoEncoder.prepareVideoEncoder("video/avc", mVideoFrameRate, mVideoBitRate, mVideoFrameWidth, mVideoFrameHeight);
                mTotalTrackNum++;
            }
            
            if (mAudioEncoder != null)
            {
                mAudioEncoder.prepareAudioEncoder();
                mTotalTrackNum++;
            }
            
            // MediaMuxer creates the output file here and throws IOException if it cannot; the
            // orientation hint and location must be set before the muxer starts, which happens
            // later in the video path.
            mMediaMuxer = new MediaMuxer(mOutputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMediaMuxer.setOrientationHint(mRecordingOrientation);
            mMuxerStarted = false;
            mMediaMuxer.setLocation(mLatitude, mLongitude);
            
        }
        catch (IOException e)
        {
            Log.e(TAG, "prepare exception e:" + e.toString());
            // On failure only the encoders are released; mMediaMuxer may stay null or point to a
            // muxer that was never started.
            release();
        }
        
        Log.i(TAG, "prepare end");
    }
    
    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }
    
    /**
     * Call after prepare. Starts the encoders and then records the wall-clock base, in
     * microseconds, from which every queued input timestamp is measured.
     */
    public void start()
    {
        if (mVideoEncoder != null)
        {
            mIsFirstVideoFrameArrived = false;
            mVideoEncoder.startVideoRecording();
        }
        if (mAudioEncoder != null)
        {
            mAudioEncoder.startAudioRecording();
        }
        // Milliseconds since the epoch times 1000 gives microseconds, the unit MediaCodec expects
        // for presentation times.
        presentationTimeUs = new Date().getTime() * 1000;
    }
    
    /**
     * Only video is paused; an audio encoder keeps running.
     */
    public void pause()
    {
        Log.i(TAG, "pause");
        if (mVideoEncoder != null)
        {
            mVideoEncoder.pauseVideoRecording();
        }
        
        Log.i(TAG, "pause end");
    }
    
    public void resume()
    {
        Log.i(TAG, "resume");
        if (mVideoEncoder != null)
        {
            mVideoEncoder.resumeVideoRecording();
        }
        
        Log.i(TAG, "resume end");
    }
    
    /**
     * Stops audio first, then video. This method does not touch the muxer; the muxer is stopped
     * and released in the video drain path when it sees endOfStream.
     */
    public void stop()
    {
        Log.i(TAG, "stop begin");
        if (mAudioEncoder != null)
        {
            mAudioEncoder.stopAudioRecording();
        }
        
        if (mVideoEncoder != null)
        {
            mVideoEncoder.stopVideoRecording();
        }
        
        Log.i(TAG, "stop end");
    }
    
    /**
     * Releases only the encoders; the muxer is released in the video end-of-stream path.
     */
    public void release()
    {
        Log.i(TAG, "release");
        if (mVideoEncoder != null)
        {
            mVideoEncoder.releaseVideoEncoder();
        }
        if (mAudioEncoder != null)
        {
            mAudioEncoder.releaseAudioEncoder();
        }
    }
    
    /**
     * Audio path: queues one PCM chunk without blocking, then drains every output buffer the codec
     * has ready. If no input buffer is free, the chunk is not queued, but draining still runs.
     */
    private void encode(Encoder encoder, MediaCodec.BufferInfo mBufferInfo, TrackInfo trackInfo, byte[] data, int length)
    {
    	MediaCodec mMediaCodec = encoder.getMediaCodec();
    	ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
        Log.i(TAG, "audio inputBufferIndex-->" + inputBufferIndex + " length=" + length);
        if (inputBufferIndex >= 0)
        {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            if (data != null)
            {
                // The whole array is copied into the input buffer, while queueInputBuffer below
                // declares length bytes starting at offset 0.
                inputBuffer.put(data, 0, data.length);
            }
            // Timestamp relative to start(): if start ran at 1,000,000 ms and this chunk arrives
            // at 1,000,040 ms, pts = 1,000,040,000 − 1,000,000,000 = 40,000 µs.
            long pts = new Date().getTime() * 1000 - presentationTimeUs;
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
        }
        
        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        int i = 0;
        // 只要编码器还有输出就继续取
        int encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        while (encoderStatus >= 0)
        {
            Log.i(TAG, "audio encoderStatus-->" + encoderStatus);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                if (length > 0)
                {
                    i++;
                    if (i > 5)
                    {
                        return;
                    }
                }
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                Log.v(TAG, "audio INFO_OUTPUT_BUFFERS_CHANGED");
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                Log.v(TAG, "audio INFO_OUTPUT_FORMAT_CHANGED");
                
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                if (VERBOSE)
                {
                    Log.d(TAG, "audio encoder output format changed: " + newFormat);
                }
                // Registers the audio track from the codec's reported format; this must happen
                // before the video path can start the muxer.
                trackInfo.index = mMediaMuxer.addTrack(newFormat);
                
                isAudioAddTrack = true;
                mNumTrackAdded++;
            }
            else if (encoderStatus < 0)
            {
                Log.w(TAG, "audio drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);
            }
            else
            {
                // encoderStatus is an index into the output buffer array fetched before the loop,
                // or refreshed after INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                
                if (encodedData == null)
                {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    Log.d(TAG, "audio drain:BUFFER_FLAG_CODEC_CONFIG");
                }
                
                if (mBufferInfo.size != 0)
                {
                    i = 0;
                    if (!mMuxerStarted )
                    {
                    	
                    }
                    // 添加音频轨道
                    if (!isAudioAddTrack)
                    {
                        MediaFormat newFormat = mMediaCodec.getOutputFormat();
                        trackInfo.index = mMediaMuxer.addTrack(newFormat);
                        isAudioAddTrack = true;
                    }
                    Log.i(TAG, "audio trackInfo.index=" + trackInfo.index + " mBufferInfo.size-->" + mBufferInfo.size + " mBufferInfo.presentationTimeUs=" + mBufferInfo.presentationTimeUs);
                    // Until the video side starts the muxer, audio samples are released below
                    // without being written.
                    if (mMuxerStarted)
                    {
                        mMediaMuxer.writeSampleData(trackInfo.index, encodedData, mBufferInfo);
                        if (VERBOSE)
                        {
                            Log.d(TAG, "audio MediaMuxer writeSampleData " + mBufferInfo.size + " bytes to muxer");
                        }
                    }
                }
                // Every dequeued output buffer must go back to the codec, whether written or not,
                // or the codec runs out of output buffers.
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    return;
                }
            }
            encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        }
    }
    
    /**
     * Wall-clock base in microseconds, set by start and subtracted from the current time for both
     * audio and video input timestamps.
     */
    private long presentationTimeUs;
    
    /**
     * Video path: queues one raw frame (or an end-of-stream marker), drains encoded output into
     * the muxer, starts the muxer when it is ready and tears it down on end of stream. Returns the
     * presentation time of the last non-empty sample handled, or 0 on early return, no output or
     * any exception.
     */
    private long drainEncoder(Encoder encoder, byte[] input, int videoType, int encodeType, MediaCodec.BufferInfo mBufferInfo, TrackInfo trackInfo, boolean endOfStream)
    {
        try {

            long drainPresentationTimeUs = 0l;
            MediaCodec mMediaCodec = encoder.getMediaCodec();
            if (mMediaCodec == null)
            {
                throw new RuntimeException("why codec is null ?");
            }

            // 轨道已添加但混合器尚未启动时直接返回
            if (!mMuxerStarted && trackInfo.index != -1)
            {
                return 0l;
            }

            try {
                if (endOfStream)
                {
                    Log.i(TAG, "video signal endOfInputStream to Video Encoder");
                    mBufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A timeout of -1 blocks until the codec frees an input buffer, so this call can stall
            // the caller's thread; audio uses 0 instead.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
            if (VERBOSE) Log.i(TAG, "video inputBufferIndex-->" + inputBufferIndex);
            if (inputBufferIndex >= 0) {
                long endTime = System.nanoTime();
                long resentationTime = (endTime - mStartTime) / 1000L;
                if (VERBOSE) Log.i(TAG, "resentationTime: " + resentationTime);

                try {
                    if (input != null && input.length > 0) {
                        ByteBuffer inputBuffer;
                        if (Build.VERSION.SDK_INT >= 21) {
                            inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                        } else {
                            inputBuffer = mMediaCodec.getInputBuffers()[inputBufferIndex];
                        }
                        inputBuffer.clear();
                        // The native call converts the frame into the codec input buffer, using
                        // the configured size and the two type arguments.
                        JniInterface.VideoFormat(input, inputBuffer, mVideoFrameWidth, mVideoFrameHeight, videoType, encodeType);
                        long pts = new Date().getTime() * 1000 - (presentationTimeUs);
                        // Declares a YUV 4:2:0 frame of width × height × 3 / 2 bytes, e.g. 1280 ×
                        // 720 gives 1,382,400 bytes; the end-of-stream flag rides on the last real
                        // frame when one is supplied.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, mVideoFrameWidth * mVideoFrameHeight * 3 / 2, pts, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    } else if (endOfStream) {
                        // With no frame data, an empty buffer carrying only the end-of-stream flag
                        // tells the encoder to flush.
                        long pts = new Date().getTime() * 1000 - (presentationTimeUs);
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (VERBOSE) Log.d(TAG, "video input buffer not available");
            }

            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

            if (VERBOSE) Log.i(TAG, "video outputBufferIndex-->" + outputBufferIndex);
            // Without end of stream, the loop stops at the first negative status. With end of
            // stream, it keeps polling, including through "try again" results, until the buffer
            // flagged end of stream comes out.
            do {
                if( outputBufferIndex == -1 ) {
                    if(VERBOSE) Log.d(TAG, "video no output from encoder available");
                    if (!endOfStream) break;
                } else if( outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ) {
                    if( VERBOSE ) Log.d(TAG, "video encoder output buffers changed");
                } else if( outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ) {
                    // should happen before receiving buffers, and should only
                    // happen once
                    if( mMuxerStarted ) {
                        throw new RuntimeException("format changed twice");
                    }
                } else if( outputBufferIndex < 0 ) {
                    Log.w(TAG, "video unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                } else {
                    ByteBuffer outputBuffer;
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                    }else{
                        outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
                    }
                    if(outputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex +
                                " was null");
                    }

                    if( (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ) {
                        if( VERBOSE ) Log.d(TAG, "video ignoring BUFFER_FLAG_CODEC_CONFIG");
                        // Codec-config data is dropped by zeroing its size, since the muxer takes
                        // that data from the track format passed to addTrack.
                        mBufferInfo.size = 0;
                    }

                    if( mBufferInfo.size != 0 ) {
                        // MediaMuxer needs every track added before start, so the muxer starts
                        // only when there is no audio encoder or the audio track is already in.
                        // Until then, video samples are counted but not written.
                        if (!mMuxerStarted && (mAudioEncoder == null || isAudioAddTrack)) {
                            MediaFormat newFormat = mMediaCodec.getOutputFormat();
                            trackInfo.index = mMediaMuxer.addTrack(newFormat);

                            mMediaMuxer.start();
                            mMuxerStarted = true;
                            Log.i(TAG, "mMediaMuxer.start();");
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onMediaMuxerStarted();
                            }
                            // Marks when the muxer started; the maximum-duration check measures
                            // from this moment.
                            mStartTime = System.currentTimeMillis();
                        }


                        // Limits the buffer to the valid encoded bytes described by the buffer
                        // info before writeSampleData reads it.
                        outputBuffer.position(mBufferInfo.offset);
                        outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);


                        if (VERBOSE)
                            Log.v(TAG, "video writeSampleData presentation time : " + mBufferInfo.presentationTimeUs + " trackInfo.index=" + trackInfo.index);
                        // 获得有效帧的原始时间戳
                        drainPresentationTimeUs = mBufferInfo.presentationTimeUs;

                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                            if (!mIsFirstVideoFrameArrived) {
                                mIsFirstVideoFrameArrived = true;
                            }
                        }
                        ++mVideoBufferCount;
                        if (mMuxerStarted) {

                            mMediaMuxer.writeSampleData(trackInfo.index, outputBuffer, mBufferInfo);
                            if (VERBOSE)
                                Log.d(TAG, "video MediaMuxer writeSampleData " + mBufferInfo.size + " bytes to muxer");

                            mTotalSize += mBufferInfo.size;
                        }

                        // 判断录制时长是否已达到上限
                        synchronized (sSyncChangeNumEOS) {
                            if (mStartTime != 0) {
                                if (mOnInfoListener != null) {
                                    if (System.currentTimeMillis() - mStartTime >= mMaxDurationMs) {
                                        if (!mMaxDurationReached) {
                                            Log.i(TAG, "Video Recording Max size reached! size = " + mTotalSize / 1024 / 1024 + " M;");
                                            mMaxDurationReached = true;
                                            mOnInfoListener.onMaxDurationReached();
                                        }
                                    }
                                }
                            }
                        }

                        if (!mIsFirstVideoFrameReady) {
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onFirstVideoFrameRecorded();
                            }
                            mIsFirstVideoFrameReady = true;
                        }
                    }
                    // The buffer is returned to the codec after its data has been written,
                    // including config and empty buffers.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                if (VERBOSE) Log.i(TAG, "video outputBufferIndex-->" + outputBufferIndex);
            } while (outputBufferIndex >= 0 || endOfStream);

            // On end of stream the muxer is stopped only if it had started, then released and
            // nulled, so a repeated end-of-stream call skips this block. This happens no matter
            // how many tracks have reached end of stream.
            synchronized (sSyncChangeNumEOS)
            {
                if (endOfStream)
                {
                    mNumEOSNum++;
                    Log.i(TAG, "mNumEOSNum = " + mNumEOSNum + " \t" + "mTotalTrackNum = " + mTotalTrackNum + " \t" + "mMediaMuxer = " + mMediaMuxer);
                    if(mMediaMuxer != null)
                    {
                        if (mMuxerStarted)
                        {
                            mMediaMuxer.stop();
                        }
                        mMediaMuxer.release();
                        mMediaMuxer = null;
                        mMuxerStarted = false;
                        Log.i(TAG, "mMediaMuxer stop and release !!!!!!!!! muxer video total count = " + mVideoBufferCount);
                        if(mOnInfoListener != null)
                        {
                            mOnInfoListener.onMediaMuxerStoped();
                        }
                    }
                }
            }

            if (VERBOSE)
                Log.v(TAG, "drainEncoder end video end drainPresentationTimeUs = " + drainPresentationTimeUs);
            return drainPresentationTimeUs;
        }catch (Exception e) {
            Log.e(TAG, "DrainEncoder Failure....", e);
            return 0l;
        }
    }
    
    @Override
    public long drainEncoder(byte[] input, int videoType, int encodeType, MediaCodec.BufferInfo bufferInfo, boolean endOfStream)
    {
        this.mFileFormat = videoType;
        return drainEncoder(mVideoEncoder, input, videoType, encodeType, bufferInfo, mVideoTrackInfo, endOfStream);
    }
    
    @Override
    public void drainEncoder(MediaCodec.BufferInfo mBufferInfo, byte[] buffer, int length)
    {
        encode(mAudioEncoder, mBufferInfo, mAudioTrackInfo, buffer, length);
    }
}
