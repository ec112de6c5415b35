/*
 * Connects a MediaPlayer to a GL ES 2 view: when the surface is created the renderer makes an
 * external OES texture, wraps it in a SurfaceTexture and gives the player a Surface over it; the
 * frame callback only sets a flag, and the GL thread latches the newest frame with updateTexImage
 * before drawing a full-screen quad through the current filter. setFilter hands a new filter to
 * the GL thread, where the old one is destroyed and the new one initialised and sized.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Preview of the clip being edited: the MediaPlayer decodes into a SurfaceTexture (an external
 * OES texture), and each frame is drawn through the current GPUImage filter (a group whose first
 * filter is a GPUImageExtTexFilter).
 */
public class VideoSurfaceView extends GLSurfaceView {
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, matched
     * point by point with TEXTURE.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // SurfaceTexture frames are upside down against GL's texture origin.
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final MediaPlayer mediaPlayer;
    private final VideoRender renderer;
    /**
     * Zero until setSourceSize is called, in which case changeFilter sizes the filter by the view
     * instead.
     */
    private int sourceWidth;
    private int sourceHeight;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        setEGLContextClientVersion(2);
        renderer = new VideoRender();
        setRenderer(renderer);
    }

    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    public void setFilter(final GPUImageFilter filter) {
        // Filter init and destroy make GL calls, so they are queued to the GL thread that owns the
        // context rather than run on the caller's thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.changeFilter(filter);
            }
        });
    }

    /**
     * Direct buffer in native byte order at 4 bytes per float, rewound to position 0 so GL reads
     * from the start; CUBE's 8 floats take 32 bytes.
     */
    static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private class VideoRender implements Renderer, SurfaceTexture.OnFrameAvailableListener {
        private final FloatBuffer cubeBuffer = floats(CUBE);
        private final FloatBuffer textureBuffer = floats(TEXTURE);
        /**
         * Starts as the bare external-texture filter so frames show before any setFilter call.
         */
        private GPUImageFilter filter = new GPUImageExtTexFilter();
        private SurfaceTexture surfaceTexture;
        private int textureId;
        private boolean frameAvailable;

        void changeFilter(GPUImageFilter newFilter) {
            if (filter != null) {
                filter.destroy();
            }
            filter = newFilter;
            filter.init();
            // Falls back to the view size for each side that setSourceSize left at zero.
            filter.onOutputSizeChanged(sourceWidth > 0 ? sourceWidth : getWidth(),
                    sourceHeight > 0 ? sourceHeight : getHeight());
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            filter.init();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            filter.onOutputSizeChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // onFrameAvailable runs on another thread, so the flag is read and cleared under the
            // same lock it is set with; updateTexImage has to run here on the GL thread, which is
            // why the callback only sets the flag.
            synchronized (this) {
                if (frameAvailable) {
                    surfaceTexture.updateTexImage();
                    frameAvailable = false;
                }
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Without a new frame the last latched image is drawn again.
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture st) {
            frameAvailable = true;
        }
    }
}
