/*
 * Draws a frame held in an external OES texture, such as a SurfaceTexture's, to the current
 * target. It keeps GPUImageFilter's vertex shader and program setup. Only the fragment shader and
 * the texture binding in onDraw are changed.
 */
package com.telmevia.adas.media.edit;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * First filter of the preview group: samples the MediaPlayer's frames from an external OES
 * texture (GL_TEXTURE_EXTERNAL_OES), so the filters after it work on a plain 2D texture.
 */
public class GPUImageExtTexFilter extends GPUImageFilter {
    /**
     * The extension directive must come first, and samplerExternalOES stands in for sampler2D
     * because an external texture cannot be read as sampler2D.
     */
    public static final String EXT_TEX_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public GPUImageExtTexFilter() {
        super(NO_FILTER_VERTEX_SHADER, EXT_TEX_FRAGMENT_SHADER);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // runPendingOnDrawTasks applies queued uniform changes while the program is in use;
        // nothing is drawn until init has built the program.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds to the external target instead of GL_TEXTURE_2D, and the texture is unbound again
        // after drawing.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
