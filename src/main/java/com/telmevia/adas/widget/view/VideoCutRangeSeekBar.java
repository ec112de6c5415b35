/*
 * A two-thumb cut range over a strip of video frames. setUrl fills the frames array on a worker
 * thread and then redraws. The base class handles the touch and the value clamping, while
 * drawTrack here paints the frames and shades whatever lies outside the selection. On lift, the
 * values go to this class's own listener.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;

/**
 * The cut range of a clip, in ms: two thumbs over a strip of frames taken from the video. The
 * listener hears both values when the finger lifts.
 */
public class VideoCutRangeSeekBar extends RangeSeekBar {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(VideoCutRangeSeekBar bar, int minValue, int maxValue);
    }

    /**
     * The strip shows this many frames, each in an equal slot of the track.
     */
    private static final int FRAME_COUNT = 8;

    /**
     * Slots stay null until the worker thread fills them, and drawTrack skips null slots.
     */
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private final RectF frameRect = new RectF();
    /**
     * A separate listener type, so the callback receives this class rather than the base type.
     */
    private OnRangeSeekBarChangeListener listener;

    public VideoCutRangeSeekBar(Context context) {
        super(context);
    }

    public VideoCutRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes FRAME_COUNT evenly spaced frames of the video off the main thread for the strip. A
     * file that can't be read leaves the strip empty.
     */
    public void setUrl(final String videoPath) {
        // Each call starts a new thread; frames from an earlier call are overwritten slot by slot.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration metadata is in ms, while getFrameAtTime takes µs, hence the
                    // factor of 1000; missing metadata gives 0, so every frame is taken at the
                    // start.
                    long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000L;
                    for (int i = 0; i < FRAME_COUNT; i++) {
                        // Example: a 10000 ms clip is 10,000,000 µs, so frame i is taken at i ×
                        // 1,250,000 µs; the last one is at 8.75 s, not at the end.
                        frames[i] = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                    }
                    // postInvalidate, not invalidate, because this runs off the UI thread.
                    postInvalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally, so the retriever is freed whether or not reading
                        // failed.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected boolean hasMaxThumb() {
        // Turns on the base class's second thumb, nearest-thumb dragging and drawing of the
        // maximum.
        return true;
    }

    @Override
    protected void notifyValuesChanged() {
        // With this override, the lift-off report goes to this class's listener, not to the base
        // one.
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        // Defaults to 48 dp plus padding tall, to give the frames room.
        int height = resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Draws the frame strip and shades the parts outside the selected range.
     */
    @Override
    protected void drawTrack(Canvas canvas, float cy, float half) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Example: a 320 px track gives eight 40 px slots; each frame is stretched to fill its
        // slot at full height.
        float frameWidth = (trackRight() - trackLeft()) / FRAME_COUNT;
        for (int i = 0; i < FRAME_COUNT; i++) {
            if (frames[i] != null) {
                float left = trackLeft() + i * frameWidth;
                frameRect.set(left, top, left + frameWidth, bottom);
                canvas.drawBitmap(frames[i], null, frameRect, null);
            }
        }
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        // Shades the clip before the start thumb and after the end thumb.
        canvas.drawRect(trackLeft(), top, valueToX(selectedMinValue), bottom, paint);
        canvas.drawRect(valueToX(selectedMaxValue), top, trackRight(), bottom, paint);
    }
}
