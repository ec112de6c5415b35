/*
 * Turns the clip at inputPath into a filtered MP4. A MediaExtractor feeds the video track to a
 * decoder that renders into a SurfaceTexture. Each frame is drawn through a GPUImageFilterGroup
 * onto the encoder's input surface through EGL. The muxer receives the encoded stream and the
 * audio track, copied sample by sample. All EGL and GL work happens on one worker thread, which
 * builds the context, draws and tears it down in a single pass. frameLock and frameAvailable carry
 * the frame-ready signal from the SurfaceTexture callback to the drawing loop. If setFilterType is
 * never called, frames pass through unfiltered.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.telmevia.jmqx.ui.activity.VideoEditActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * The filter stage of the video edit screen, after the MediaCodec extract-decode-edit-encode-mux
 * pattern: the clip's video is decoded onto a SurfaceTexture, drawn through the chosen GPUImage
 * filters into an H.264 encoder's input surface (EGL14), and muxed with the clip's audio samples,
 * copied unchanged, into VideoEditActivity.FILTER_VIDEO. It runs on its own thread and reports
 * through the ResultListener, from that thread. It needs MediaCodec and OpenGL ES 2.
 */
public class ExtractDecodeEditEncodeMuxTest {
    private static final String TAG = "ExtractDecodeEditEncode";
    private static final String OUTPUT_VIDEO_MIME_TYPE = "video/avc";
    /**
     * 2,000,000 bit/s at 30 frames per second, with one key frame every second.
     */
    private static final int OUTPUT_VIDEO_BIT_RATE = 2000000;
    private static final int OUTPUT_VIDEO_FRAME_RATE = 30;
    private static final int OUTPUT_VIDEO_IFRAME_INTERVAL = 1;
    /**
     * EGL attribute asking for a config whose surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Each dequeue waits at most 10,000 µs (10 ms), so no stage of the loop holds up the others
     * for long.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Longest time awaitFrame waits for a released decoder frame to reach the SurfaceTexture.
     */
    private static final long FRAME_WAIT_MS = 2500;
    /**
     * Full-screen quad in clip space, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates matching CUBE corner for corner and covering the whole 0..1 texture.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String inputPath;
    private final boolean verbose;
    /**
     * Filters applied after the OES-reading filter, in list order.
     */
    private ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    /**
     * The EGL handles are set by makeEglCurrent and cleared by releaseEgl, all on the worker
     * thread.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private final Object frameLock = new Object();
    /**
     * Set by the frame callback and cleared by awaitFrame. It is guarded by frameLock because the
     * callback can arrive on another thread.
     */
    private boolean frameAvailable;

    public ExtractDecodeEditEncodeMuxTest(Context context, String inputPath, boolean verbose) {
        this.inputPath = inputPath;
        this.verbose = verbose;
    }

    public void setFilterType(ArrayList<GPUImageFilter> filters) {
        this.filters = filters;
    }

    /**
     * Starts the run on a new thread and returns at once. listener.onResult is called on that
     * worker thread: true with the output path on success. Any Throwable, including codec or GL
     * errors, gives false after the partial file is deleted.
     */
    public void testExtractDecodeEditEncodeMuxAudioVideo(final int width, final int height,
                                                         final VideoEditActivity.ResultListener listener) throws Exception {
        final String outputPath = VideoEditActivity.FILTER_VIDEO;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    extractDecodeEditEncodeMux(width, height, outputPath);
                    ok = true;
                } catch (Throwable e) {
                    Log.e(TAG, "filter stage failed", e);
                    new File(outputPath).delete();
                }
                listener.onResult(ok, outputPath);
            }
        }, TAG).start();
    }

    /**
     * Setup order: extractors, encoder and its input surface, EGL bound to that surface, the
     * texture and SurfaceTexture, the decoder, the filter group, then the muxer. Every GL call
     * needs the context made current first, so the EGL step cannot move later.
     */
    private void extractDecodeEditEncodeMux(int width, int height, String outputPath) throws Exception {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        SurfaceTexture surfaceTexture = null;
        Surface decoderSurface = null;
        Surface encoderSurface = null;
        GPUImageFilterGroup group = null;
        try {
            videoExtractor.setDataSource(inputPath);
            audioExtractor.setDataSource(inputPath);
            int videoTrack = selectTrack(videoExtractor, "video/");
            // Non-positive sizes are rejected here as well, because the encoder format is built
            // from width and height.
            if (videoTrack < 0 || width <= 0 || height <= 0) {
                throw new IllegalStateException("no video track in " + inputPath);
            }
            // With no audio track, audioTrack stays -1 and the output has video only.
            int audioTrack = selectTrack(audioExtractor, "audio/");
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_VIDEO_MIME_TYPE, width, height);
            // Surface colour format: frames reach the encoder through its input surface, not
            // through byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, OUTPUT_VIDEO_BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, OUTPUT_VIDEO_FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, OUTPUT_VIDEO_IFRAME_INTERVAL);
            encoder = MediaCodec.createEncoderByType(OUTPUT_VIDEO_MIME_TYPE);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires createInputSurface after configure and before start.
            encoderSurface = encoder.createInputSurface();
            makeEglCurrent(encoderSurface);
            encoder.start();

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The decoder writes into this texture through the SurfaceTexture; updateTexImage
            // later latches each frame.
            surfaceTexture = new SurfaceTexture(textures[0]);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    synchronized (frameLock) {
                        frameAvailable = true;
                        frameLock.notifyAll();
                    }
                }
            });
            decoderSurface = new Surface(surfaceTexture);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();

            group = new GPUImageFilterGroup();
            // Reads the external texture; the group hands later filters an ordinary 2D texture
            // through its framebuffers.
            group.addFilter(new GPUImageExtTexFilter());
            for (GPUImageFilter filter : filters) {
                group.addFilter(filter);
            }
            group.init();
            // Sizes the group's intermediate framebuffers to the output, for example 1280x720 for
            // a 1280x720 encode.
            group.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int muxVideoTrack = transcodeVideo(videoExtractor, decoder, encoder, surfaceTexture, textures[0], group, muxer,
                    audioTrack >= 0 ? audioExtractor.getTrackFormat(audioTrack) : null);
            if (muxVideoTrack < 0) {
                throw new IllegalStateException("encoder gave no output");
            }
            if (audioTrack >= 0) {
                // Audio is copied only after the video is fully encoded. Its muxer index is one
                // past video's because transcodeVideo adds it right after the video track.
                copySamples(audioExtractor, muxer, muxVideoTrack + 1);
            }
            muxer.stop();
        } finally {
            // Every resource is null-checked because setup can fail at any step. group.destroy
            // deletes GL objects, so it runs before releaseEgl drops the context. The EGL surface
            // is destroyed before the encoder Surface it wraps is released.
            videoExtractor.release();
            audioExtractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (decoderSurface != null) {
                decoderSurface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            if (group != null) {
                group.destroy();
            }
            releaseEgl();
            if (encoderSurface != null) {
                encoderSurface.release();
            }
        }
    }

    /**
     * Selects the first track whose MIME type starts with the prefix and returns its index, or -1
     * if none matches. Each extractor selects only one track, so video and audio use separate
     * extractors and the audio can be read after the video is done.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** Returns the muxer's video track index; the audio track, if any, is added right after it. */
    private int transcodeVideo(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, SurfaceTexture st,
                               int textureId, GPUImageFilterGroup group, MediaMuxer muxer, MediaFormat audioFormat)
            throws InterruptedException {
        FloatBuffer cube = VideoSurfaceView.floats(CUBE);
        FloatBuffer texture = VideoSurfaceView.floats(TEXTURE);
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        boolean extractorDone = false;
        boolean decoderDone = false;
        int muxVideoTrack = -1;
        // Each pass takes up to three steps: feed one sample to the decoder, drain and draw one
        // decoded frame, and pass one encoded buffer to the muxer. The loop ends only when the
        // encoder emits end of stream.
        while (true) {
            if (!extractorDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                    // readSampleData returns -1 at the end of the track; that end is sent to the
                    // decoder as an empty end-of-stream buffer.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        extractorDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                int out = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (out >= 0) {
                    // Empty buffers, such as a bare end-of-stream buffer, are released without
                    // rendering.
                    boolean render = decoderInfo.size != 0;
                    decoder.releaseOutputBuffer(out, render);
                    if (render) {
                        // Waits for this frame to reach the SurfaceTexture, so updateTexImage
                        // latches it and not the previous one.
                        awaitFrame();
                        st.updateTexImage();
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        group.onDraw(textureId, cube, texture);
                        // EGL takes nanoseconds: a frame at 33,333 µs gets 33,333,000 ns, which
                        // becomes the encoded sample time.
                        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, decoderInfo.presentationTimeUs * 1000);
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // An encoder fed through a surface is told about end of stream this way,
                        // not through an input buffer.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }
            int out = encoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_US);
            // The format change comes once, before the first encoded frame. All tracks must be
            // added before muxer.start, so the audio track is added here too.
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    muxer.addTrack(audioFormat);
                }
                muxer.start();
            } else if (out >= 0) {
                // Codec-config buffers are skipped because their data already travels in the
                // format given to addTrack. Empty buffers and anything before the muxer starts are
                // not written.
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoderInfo.size > 0 && muxVideoTrack >= 0) {
                    muxer.writeSampleData(muxVideoTrack, encoder.getOutputBuffer(out), encoderInfo);
                    if (verbose) {
                        Log.d(TAG, "video sample at " + encoderInfo.presentationTimeUs);
                    }
                }
                encoder.releaseOutputBuffer(out, false);
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Can still be -1 if end of stream came before any format change; the caller
                    // treats that as failure.
                    return muxVideoTrack;
                }
            }
        }
    }

    private void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track) {
        // One 256 KiB buffer is reused; each read overwrites it from offset 0.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        // Copies until readSampleData returns -1, keeping each sample's time and flags.
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }

    private void awaitFrame() throws InterruptedException {
        synchronized (frameLock) {
            // The deadline is fixed once, so a spurious wake-up waits only for the time left and
            // never restarts the 2,500 ms.
            long end = System.currentTimeMillis() + FRAME_WAIT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                // A timeout throws, and the worker thread's catch turns that into a failed result.
                if (left <= 0) {
                    throw new IllegalStateException("decoded frame never reached the surface");
                }
                frameLock.wait(left);
            }
            // Cleared after use so the next frame waits for its own callback.
            frameAvailable = false;
        }
    }

    private void makeEglCurrent(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize stores the major version in version[0] and the minor version in
        // version[1].
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("no EGL display");
        }
        // Asks for 8-bit RGB, ES 2 rendering and the recordable flag; at most one matching config
        // is requested.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Wraps the encoder's input Surface, so each eglSwapBuffers hands one frame to the
        // encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglSurface == null
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("cannot make the EGL context current");
        }
    }

    private void releaseEgl() {
        // Also runs after a partial setup; the context is unbound first so the surface and context
        // can be destroyed.
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != null) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglTerminate(eglDisplay);
        }
        // Resetting the display makes a repeat call do nothing.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
