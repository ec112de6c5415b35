/*
 * An endless spinner: onDraw paints a 270-degree arc and, while the view is VISIBLE, moves its
 * start angle on and posts the next frame. This makes the view drive its own animation, with no
 * timer. When hidden, it draws once and stops scheduling frames.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading wheel: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {
    private static final int DEGREES_PER_FRAME = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startAngle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 40 dp square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke so the stroke's outer edge is not clipped at the view
        // bounds.
        float inset = paint.getStrokeWidth() / 2;
        // Uses the shorter side, so in a non-square view the wheel stays round in the top-left
        // corner.
        float side = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, side - inset, side - inset);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            // Example: 352 + 8 = 360 wraps to 0, which keeps the angle within 0 to 359.
            startAngle = (startAngle + DEGREES_PER_FRAME) % 360;
            // Asks for another draw on the next animation frame, which makes the loop keep going.
            postInvalidateOnAnimation();
        }
    }
}
