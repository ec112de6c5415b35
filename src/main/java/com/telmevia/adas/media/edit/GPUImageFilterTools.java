/*
 * Maps a FilterType to a GPUImage filter with fixed settings. Every branch builds a new instance,
 * so no filter object is handed out twice; a filter can then join only one group. FilterType lists
 * the choices the switch handles, and FilterAdjuster keeps a single filter.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Makes the GPUImage 1.x filter for each filter type of the edit screen.
 */
public class GPUImageFilterTools {

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // Contrast 2.0 doubles the contrast; 1.0 would leave the image unchanged.
                return new GPUImageContrastFilter(2.0f);
            case GAMMA:
                // Gamma 2.0 darkens the mid-tones; 1.0 is neutral.
                return new GPUImageGammaFilter(2.0f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetection();
            case VIGNETTE:
                // Centred at (0.5, 0.5) in texture coordinates, in black, fading between 0.3 and
                // 0.75 of the distance from the centre.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case SKETCH:
                return new GPUImageSketchFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case HIGHLIGHT_SHADOW:
                // Shadows 0.0 and highlights 1.0 are the library's neutral values, so the image is
                // left unchanged.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Full intensity, with the tint colour given as RGBA.
                return new GPUImageMonochromeFilter(1.0f, new float[] {0.6f, 0.45f, 0.3f, 1.0f});
            // NORMAL and any unhandled value get the base pass-through filter.
            case NORMAL:
            default:
                return new GPUImageFilter();
        }
    }

    public enum FilterType {
        NORMAL, CONTRAST, GAMMA, INVERT, GRAYSCALE, SEPIA, SOBEL_EDGE_DETECTION, VIGNETTE, SKETCH,
        BULGE_DISTORTION, GLASS_SPHERE, FALSE_COLOR, HIGHLIGHT_SHADOW, MONOCHROME
    }

    /**
     * Holds the filter the preview shows, for later adjustment.
     */
    public static class FilterAdjuster {
        /**
         * Set once in the constructor and never replaced.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
