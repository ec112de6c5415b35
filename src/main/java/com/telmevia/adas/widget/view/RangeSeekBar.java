package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmevia.adas.bean.FileEntity;
import com.telmevia.adas.bean.Travel;

import java.util.List;

/**
 * The timeline of a trip, in ms from the trip start. Its one thumb is the selected minimum (the
 * playback position); the parts of the trip that have video files are drawn on the track.
 * Dragging moves the thumb, and the listener hears the value when the finger lifts. Setting a
 * value in code does not call the listener.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected final float thumbRadius;
    protected int absoluteMinValue = 0;
    protected int absoluteMaxValue = 100;
    protected int selectedMinValue = 0;
    protected int selectedMaxValue = 100;
    /** While dragging: true for the max thumb, false for the min thumb. */
    private boolean draggingMax;

    private Travel travel;
    private List<FileEntity> videoFileList;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
    }

    public void setTravel(Travel travel) {
        this.travel = travel;
        invalidate();
    }

    public void setVideoFileList(List<FileEntity> videoFileList) {
        this.videoFileList = videoFileList;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the whole range and selects all of it. A max below min is raised to min.
     */
    public void setRangeValues(int min, int max) {
        absoluteMinValue = min;
        absoluteMaxValue = Math.max(min, max);
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        invalidate();
    }

    public int getSelectedMinValue() {
        return selectedMinValue;
    }

    public int getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * Kept between the range start and the selected maximum.
     */
    public void setSelectedMinValue(int value) {
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    protected void setSelectedMaxValue(int value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    /** Whether the maximum has a thumb of its own; the trip timeline has only the position. */
    protected boolean hasMaxThumb() {
        return false;
    }

    protected void notifyValuesChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    protected float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    protected float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    protected float valueToX(long value) {
        long span = (long) absoluteMaxValue - absoluteMinValue;
        if (span <= 0) {
            return trackLeft();
        }
        return trackLeft() + (value - absoluteMinValue) * (trackRight() - trackLeft()) / span;
    }

    protected int xToValue(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return absoluteMinValue;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return absoluteMinValue + Math.round(fraction * ((long) absoluteMaxValue - absoluteMinValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMax = hasMaxThumb() && Math.abs(event.getX() - valueToX(selectedMaxValue))
                        < Math.abs(event.getX() - valueToX(selectedMinValue));
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getX());
                notifyValuesChanged();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        if (draggingMax) {
            setSelectedMaxValue(xToValue(x));
        } else {
            setSelectedMinValue(xToValue(x));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = 2 * density;
        paint.setColor(Color.GRAY);
        canvas.drawRect(trackLeft(), cy - half, trackRight(), cy + half, paint);
        drawTrack(canvas, cy, half);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(valueToX(selectedMinValue), cy, thumbRadius, paint);
        if (hasMaxThumb()) {
            canvas.drawCircle(valueToX(selectedMaxValue), cy, thumbRadius, paint);
        }
    }

    /**
     * Marks each video file's time span, counted from the trip start, on the track.
     */
    protected void drawTrack(Canvas canvas, float cy, float half) {
        if (travel == null || videoFileList == null) {
            return;
        }
        paint.setColor(Color.rgb(0x2d, 0x9c, 0xf4));
        long start = travel.getStartTime();
        for (FileEntity file : videoFileList) {
            canvas.drawRect(valueToX(file.getStart_timestamp() - start), cy - half,
                    valueToX(file.getEnd_timestamp() - start), cy + half, paint);
        }
    }
}
