/*
 * Copies a time range of a media file into a new MP4 without re-encoding. decodeVideo opens an
 * extractor on the source and creates a muxer next to it. It registers the video track and, when
 * cutWithAudio is set, the audio track, then copies compressed samples from the seek point until
 * the end of the stream or past the requested end. Video is copied first and audio second, both
 * through one byte buffer sized from the video track. The extractor and muxer live in fields so
 * that releaseAll can free them on failure, and getOutFileName returns the path made by the last
 * call.
 */
package com.telmevia.adas.media.edit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.telmevia.adas.utils.Toolkits;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * 剪切用
 *
 */
public class VideoCutHelper {
    /**
     * Format and MIME of the track being inspected; both are overwritten for each track in the
     * loop of decodeVideo.
     */
    private MediaFormat mediaFormat;
    private MediaExtractor mediaExtractor;
    private MediaMuxer mediaMuxer;
    private String mime = null;
    /**
     * Assigned before the muxer is created, so it holds a path even when a later step of
     * decodeVideo fails.
     */
    private String outFileName = null;
    private static final String TAG = "VideoCutHelper";
    /**
     * Set to true as soon as any audio track is found, even when cutWithAudio is false. It is reset
     * to false at the start of each decodeVideo call.
     */
    public boolean hasAudio = false;
    /**
     * Read only inside decodeVideo, so a change takes effect on the next call.
     */
    private boolean cutWithAudio = true;

    /**
     * 得到被裁剪后的文件名字
     */
    public String getOutFileName() {
        return outFileName;
    }
    /**
     *
     * 参数：是否带音频来处理视频
     * 作用：默认带音频来处理视频
     */
    public void cutWithAudio(boolean with) {
        cutWithAudio = with;
    }
    /**
     * 参数：path为文件的路径
     * 作用：创建mediaExtractor和MediaFormat对象并设置文件路径
     *
     * @param filePath         文件路径
     * @param videoClipPoint   开始裁剪的时间
     * @param videoClipDuring  裁剪的时长
     * @return true裁剪成功, false裁剪失败
     */
    public boolean decodeVideo(String filePath, long videoClipPoint, long videoClipDuring) {
        mediaExtractor = new MediaExtractor();
        hasAudio = false;
        // The *Index variables hold track numbers returned by the muxer, while the *IndexValue
        // ones hold extractor track numbers; each is used only with its own object.
        int videoTrackVMaxInputSize = 0, videoTrackIndex = -1;
        int audioTrackIndex = -1, videoTrackIndexValue = 0, audioTrackIndexValue = 0;

        try {
            mediaExtractor.setDataSource(filePath);
            // The extension is dropped: "/x/clip.mp4" becomes "/x/clip" and the output becomes
            // "/x/clip_<millis>.mp4". A path with no dot makes substring throw, which the catch
            // below turns into false.
            String cutFile = filePath.substring(0, filePath.lastIndexOf("."));
            //重命名规则：以文件名_时间戳命名
            outFileName = cutFile + "_" + new Date().getTime() + ".mp4";

            //0: MPEG-4 输出格式
            mediaMuxer = new MediaMuxer(outFileName, 0);
        } catch (Exception e) {
            // Opening the source or creating the muxer failed: only the extractor is freed here
            // and the caller gets false.
            Toolkits.logE(TAG, "error path" + e.getMessage());
            mediaExtractor.release();
            mediaExtractor = null;
            return false;
        }
        // Each track is handled in its own try, so a track whose format lacks a requested key is
        // logged and skipped, and it is not added to the muxer.
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            try {
                //得到轨道格式
                mediaFormat = mediaExtractor.getTrackFormat(i);
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoTrackIndexValue = i;

                    //获取视频所在轨道的宽度信息
                    int videoTrackVWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    //获取视频所在轨道的高度信息
                    int videoTrackVHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    //获取视频所在轨道中帧的最大数据大小
                    videoTrackVMaxInputSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    //获取视频的时长
                    long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

                    //数据异常以及不合理判断
                    if (videoClipPoint >= duration) {
                        Toolkits.logE(TAG, "clip point is error!");
                        releaseAll();
                        // The muxer has already created the output file, so it is removed when the
                        // range is rejected.
                        new File(outFileName).delete();
                        return false;
                    }
                    if (videoClipDuring != 0 && (videoClipDuring + videoClipPoint) >= duration) {
                        Toolkits.logE(TAG, "clip duration is error!");
                        releaseAll();
                        new File(outFileName).delete();
                        return false;
                    }

                    Toolkits.logE(TAG, "width and height is " + videoTrackVWidth + " " + videoTrackVHeight + ";maxInputSize is " + videoTrackVMaxInputSize + ";duration is " + duration);
                    videoTrackIndex = mediaMuxer.addTrack(mediaFormat);
                } else if (mime.startsWith("audio/")) { //当存在音频的时候才生成音频轨道
                    hasAudio = true;
                    if (cutWithAudio) {
                        audioTrackIndexValue = i;
                        int audioTrackASampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int audioTrackAChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        int audioTrackAMaxInputSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        long audioDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                        Toolkits.logE(TAG, "sampleRate is " + audioTrackASampleRate + ";channelCount is " + audioTrackAChannelCount
                                + ";audioMaxInputSize is " + audioTrackAMaxInputSize + ";audioDuration is " + audioDuration);
                        audioTrackIndex = mediaMuxer.addTrack(mediaFormat);
                    }
                }
                Toolkits.logE(TAG, "file mime is " + mime);
            } catch (Exception e) {
                Toolkits.logE(TAG, " read error " + e.getMessage());
            }
        }

        try {
        // The same buffer also receives the audio samples later.
        ByteBuffer byteBuffer = ByteBuffer.allocate(videoTrackVMaxInputSize);
        // All addTrack calls must come before start, which is why the track loop finishes first.
        mediaMuxer.start();

        long videoSampleTime;
        // Only this track is selected, so readSampleData returns video samples alone.
        mediaExtractor.selectTrack(videoTrackIndexValue);

        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
        videoBufferInfo.presentationTimeUs = 0;
        videoSampleTime = 1000 * 1000 / 15;
        Toolkits.logE(TAG, "videoSampleTime is " + videoSampleTime);
        // Copying starts at the key frame at or before the clip point, so the first written frame
        // can be decoded; the output may begin slightly before the requested time.
        mediaExtractor.seekTo(videoClipPoint, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        int sampleSize;
        while (true) {
            sampleSize = mediaExtractor.readSampleData(byteBuffer, 0);//存入buffer
            // A negative size marks the end of the selected track.
            if (sampleSize < 0) {
                //已读完最后一帧，退出循环
                mediaExtractor.unselectTrack(videoTrackIndexValue);
                break;
            }
            int trackIndex = mediaExtractor.getSampleTrackIndex();//轨道
            long presentationTimeUs = mediaExtractor.getSampleTime();//时间戳
            int sampleFlag = mediaExtractor.getSampleFlags();
            Log.e(TAG, "presentationTimeUs=" + presentationTimeUs+" clipPoint + clipDuration="+(videoClipPoint + videoClipDuring));
            Toolkits.logE(TAG, "trackIndex is " + trackIndex + ";presentationTimeUs is " + presentationTimeUs + ";sampleFlag is " + sampleFlag + ";sampleSize is " + sampleSize);

            // Time, track and flags are read before advance because they describe the current
            // sample.
            mediaExtractor.advance();

            videoBufferInfo.offset = 0;
            videoBufferInfo.size = sampleSize;
            videoBufferInfo.flags = sampleFlag;

            // Source timestamps are kept as they are, so the output timeline starts near the clip
            // point and not at zero.
            videoBufferInfo.presentationTimeUs = presentationTimeUs;
            mediaMuxer.writeSampleData(videoTrackIndex, byteBuffer, videoBufferInfo);
            // The check runs after writing, so one sample past the end is kept. With a start of
            // 2,000,000 and a length of 3,000,000, a frame at 5,033,333 is written and then the
            // loop stops.
            if (videoClipDuring != 0 && presentationTimeUs > videoClipDuring + videoClipPoint) {
                //大于需要裁剪到的时长退出
                mediaExtractor.unselectTrack(videoTrackIndexValue);
                break;
            }
        }

        //存在音轨的情况 且要剪切音轨
        if (hasAudio && cutWithAudio) {
            mediaExtractor.selectTrack(audioTrackIndexValue);
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            audioBufferInfo.presentationTimeUs = 0;
            // Audio seeks to the sync sample closest to the clip point, which may lie before or
            // after it.
            mediaExtractor.seekTo(videoClipPoint, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            int audioSingleSize;
            while (true) {
                audioSingleSize = mediaExtractor.readSampleData(byteBuffer, 0);
                if (audioSingleSize < 0) {
                    mediaExtractor.unselectTrack(audioTrackIndexValue);
                    break;
                }
                mediaExtractor.getSampleTrackIndex();
                long presentationTimeUs = mediaExtractor.getSampleTime();
                mediaExtractor.advance();

                audioBufferInfo.offset = 0;
                audioBufferInfo.size = audioSingleSize;
                audioBufferInfo.presentationTimeUs = presentationTimeUs;
                mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, audioBufferInfo);
                if (videoClipDuring != 0 && presentationTimeUs > videoClipPoint + videoClipDuring) {//大于需要裁剪到的时长，退出
                    mediaExtractor.unselectTrack(audioTrackIndexValue);
                    break;
                }
            }
        }

        } catch (RuntimeException e) {
            // A runtime failure while copying frees both objects and passes the exception to the
            // caller.
            releaseAll();
            throw e;
        }

        // Muxer stop must come before release. A failure here is printed, both are released and
        // the method returns false.
        try {
            mediaMuxer.stop();
            mediaMuxer.release();
            mediaExtractor.release();
            mediaExtractor = null;
        } catch (Exception e) {
            e.printStackTrace();
            releaseAll();
            return false;
        }
        return true;
    }

    /**
     * Frees the muxer and then the extractor. Errors from the muxer are printed and swallowed so
     * that the extractor is still released; the extractor field is left null.
     */
    private void releaseAll() {
        try {
            mediaMuxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaExtractor.release();
        mediaExtractor = null;
    }

}
