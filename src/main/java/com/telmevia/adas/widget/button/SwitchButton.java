/*
 * A drawn on/off switch: onDraw paints a rounded track in the on or off colour with a white knob
 * at the matching end. A tap runs through onTouchEvent into performClick, which asks the listener
 * to toggle the opposite way from the current opened flag. The flag changes only through
 * setOpened, which also redraws.
 */
package com.telmevia.adas.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drawn on/off switch. A tap does not change the state: it only reports which way the user
 * wants to toggle, and the listener calls setOpened itself. Without a listener a tap does nothing.
 */
public class SwitchButton extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private static final int COLOR_ON = Color.rgb(0x2d, 0x9c, 0xf4);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so the view takes part in click handling and accessibility.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so its touches fall through to views behind it.
        if (!isEnabled()) {
            return false;
        }
        // Every touch is consumed, and the click fires on lift, wherever the finger is by then.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The base call still runs any plain OnClickListener and sends the accessibility click
        // event.
        boolean handled = super.performClick();
        if (listener != null) {
            // Reports the wish opposite to the current state; the state itself stays as it is
            // until setOpened.
            if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
            return true;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The size defaults to 52 x 30 dp unless the parent imposes one.
        int w = resolveSize((int) (52 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A corner radius of half the height makes both ends of the track semicircles.
        float r = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the right end when on, from the left end when
        // off.
        float cx = opened ? rect.right - r : rect.left + r;
        // A knob of 0.85 of the radius leaves a ring of track colour around it.
        canvas.drawCircle(cx, rect.centerY(), r * 0.85f, paint);
    }
}
