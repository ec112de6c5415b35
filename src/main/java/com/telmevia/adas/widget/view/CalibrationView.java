/*
 * Draws a calibration horizon line whose height follows an angle from the array given to setXyz.
 * Each setXyz call stores the array and invalidates. onDraw then chooses the portrait or landscape
 * layout from Constants.PORTRAIT_MODE and reports to the listener whether the line lies within a
 * pixel tolerance of the vertical center. Nothing is drawn, and the listener is not called, while
 * xyz is null.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telmevia.adas.Constants;
import com.telmevia.adas.utils.DensityUtils;

public class CalibrationView extends View {
    private final static String TAG = CalibrationView.class.getSimpleName();
    private int cWidth;
    private int cHeight;
    private Paint linePaint;
    private float[] xyz;
    private OnStateListener onStateListener;
    private Paint txtPaint;
    private Path path;

    public CalibrationView(Context context) {
        super(context);
        initView();
    }

    public CalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(8f);
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);

        txtPaint = new Paint();
        txtPaint.setColor(Color.WHITE);
        txtPaint.setAntiAlias(true);
        txtPaint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xyz != null) {
            cWidth = canvas.getWidth();
            cHeight = canvas.getHeight();
            if (Constants.PORTRAIT_MODE){
                drawPortrait(canvas);
            }else {
                drawLine(canvas);
            }
        }
    }

    private void drawPortrait(Canvas canvas) {
        float centerX = (float) (cWidth / 2);
        float centerY;
        float startY;
        float endY;
        // The line reaches the center when xyz[1] is ±80: -80 gives h/2 - h*0 = h/2, and with h =
        // 800, -70 gives 400 - 100 = 300.
        if (Math.abs(xyz[1]) <= 90) {
            if (xyz[1] <= 0) {
                //低头
                centerY = (float) (cHeight / 2 - (cHeight * (1f - Math.abs(xyz[1]) / 80)));
            } else {
                centerY = (float) (cHeight / 2 + (cHeight * ((Math.abs(xyz[1]) - 80) / 80)));
            }
        } else {
            if (xyz[1] <= 0) {
                //低头
                centerY = (float) (cHeight / 2 + (cHeight * ((Math.abs(xyz[1]) - 80) / 80)));
            } else {
                centerY = (float) (cHeight / 2 - (cHeight * (1f - Math.abs(xyz[1]) / 80)));
            }
        }
        // An offset of 100 px fails the 20 px tolerance, so the listener gets false; it is called
        // on every draw.
        if (onStateListener != null) {
            float interval = Math.abs(centerY - cHeight / 2);
            if (interval <= 20)
                onStateListener.onState(true);  //水平
            else {
                onStateListener.onState(false); //跳动
            }
        }
        float startX = 0;
        float endX = cWidth;
        if (Math.abs(xyz[0]) > 0) {
            startY = centerY + (float) (cHeight * Math.sin(xyz[0] * Math.PI / 180));
            endY = centerY - (float) (cHeight * Math.sin(xyz[0] * Math.PI / 180));
        } else {
            startY = centerY - (float) (cHeight * Math.sin(xyz[0] * Math.PI / 180));
            endY = centerY + (float) (cHeight * Math.sin(xyz[0] * Math.PI / 180));
        }
        // In portrait the drawn line is always horizontal and spans the full width at centerY.
        canvas.drawLine(startX, centerY, endX, centerY, linePaint);

        String txt = "请调整水平线重叠";
        // The hint is laid on a straight path 20 px above the line, starting half a text width
        // right of center and exactly one text width long: center 540 and width 200 give 640 to
        // 840.
        int txtWidth = (int) txtPaint.measureText(txt);
        path.reset();
        path.moveTo(cWidth / 2 + txtWidth / 2, centerY - 20);
        path.lineTo(cWidth / 2 + txtWidth / 2 + txtWidth, centerY - 20);
        canvas.drawTextOnPath(txt, path, 0, 0, txtPaint);
    }

    private void drawLine(Canvas canvas) {
        float centerX = (float) (cWidth / 2);
        float centerY;
        float startY;
        float endY;
        // Landscape uses xyz[2] on a 90° scale: with h = 600, -45 gives 300 - 600*0.5 = 0, the top
        // edge.
        if (Math.abs(xyz[2]) <= 90) {
            if (xyz[2] <= 0) {
                //低头
                centerY = (float) (cHeight / 2 - (cHeight * (1f - Math.abs(xyz[2]) / 90)));
            } else {
                centerY = (float) (cHeight / 2 + (cHeight * ((Math.abs(xyz[2]) - 90) / 90)));
            }
        } else {
            if (xyz[2] <= 0) {
                //低头
                centerY = (float) (cHeight / 2 + (cHeight * ((Math.abs(xyz[2]) - 90) / 90)));
            } else {
                centerY = (float) (cHeight / 2 - (cHeight * (1f - Math.abs(xyz[2]) / 90)));
            }
        }
        if (onStateListener != null) {
            float interval = Math.abs(centerY - cHeight / 2);
            // Landscape allows 30 px of offset before reporting not ready.
            if (interval <= 30)
                onStateListener.onState(true);  //水平
            else {
                onStateListener.onState(false); //跳动
            }
        }
        // Each end extends cWidth*cos(|xyz[1]|) from center, so at 0° the line runs from -w/2 to
        // 3w/2, past both edges.
        float startX = centerX - (float) (cWidth * Math.cos(Math.abs(xyz[1]) * Math.PI / 180));
        float endX = centerX + (float) (cWidth * Math.cos(Math.abs(xyz[1]) * Math.PI / 180));
        // This test holds only when xyz[1] is zero. Otherwise the else branch applies: 10° with h
        // = 600 raises the left end about 104 px and lowers the right end by the same.
        if (Math.abs(xyz[1]) <= 0) {
            startY = centerY + (float) (cHeight * Math.sin(xyz[1] * Math.PI / 180));
            endY = centerY - (float) (cHeight * Math.sin(xyz[1] * Math.PI / 180));
        } else {
            startY = centerY - (float) (cHeight * Math.sin(xyz[1] * Math.PI / 180));
            endY = centerY + (float) (cHeight * Math.sin(xyz[1] * Math.PI / 180));
        }
        canvas.drawLine(startX, startY, endX, endY, linePaint);

        String txt = "请调整水平线重叠";
        int txtWidth = (int) txtPaint.measureText(txt);
        path.reset();
        path.moveTo(cWidth / 2 + txtWidth / 2, centerY - 20);
        path.lineTo(cWidth / 2 + txtWidth / 2 + txtWidth, centerY - 20);
        canvas.drawTextOnPath(txt, path, 0, 0, txtPaint);

    }

    /**
     * The array reference itself is kept, so later writes by the caller show up on the next draw.
     */
    public void setXyz(float[] xyz) {
        this.xyz = xyz;
        invalidate();
    }

    public interface OnStateListener {
        void onState(boolean ready);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }
}
