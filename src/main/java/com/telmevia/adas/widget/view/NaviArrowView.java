/*
 * Draws animated chevron arrows, tilted back in perspective by rotating the canvas about its
 * horizontal axis with a Camera. Each onDraw rebuilds all sizes from the view width, advances one
 * animation offset and draws the arrows. It then calls invalidate, so frames follow one another.
 * With arrowType 1 the chevrons step in a straight column; any other value turns them about a
 * pivot point to sweep an arc, type 0 being the mirror image. setArrowType, animSpeed, scale and
 * setLdwXoffset change what later frames draw.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.telmevia.adas.Constants;
import com.telmevia.adas.R;
import com.telmevia.adas.utils.DensityUtils;

public class NaviArrowView extends View {

    /**
     * FAST and RIGHT are both 2 and SLOW and MIDDLE both 1, so a value's meaning comes only from
     * the method it is passed to; onDraw tests arrowType against 1 and 0 only.
     */
    public static final int LEFT = 0, MIDDLE = 1, RIGHT = 2, FAST = 2, SLOW = 1, FASTER = 3;

    private Paint mPaint;
    private Path mPath;
    private Camera mCamera;
    private Matrix mMatrix;
    private int naviEndColor50 = getResources().getColor(R.color.blue_light_50);
    private int naviStartColor = getResources().getColor(R.color.blue_light);
    private int naviEndColor = getResources().getColor(R.color.blue_light_80);

    /**
     * Chevron width, wing drop, thickness, gap between chevrons, tip y and the width used to place
     * the pivot; onDraw replaces these starting values on every frame.
     */
    private int W = DensityUtils.dp2px(getContext(), 35);
    private int H = DensityUtils.dp2px(getContext(), 20);
    private int T = DensityUtils.dp2px(getContext(), 8);
    private int I = DensityUtils.dp2px(getContext(), 10);
    private int h = DensityUtils.dp2px(getContext(), 360);
    private int w = DensityUtils.dp2px(getContext(), 300);

    private double B = Math.PI / 3.0;//箭头夹角
    /**
     * Successive arc chevrons are angleI apart, and the arc stops before B + 2 * angleI, which is
     * 80 degrees.
     */
    private double angleI = 0.17453292519943295;//箭头每个移动的角度 10度

    //箭头坐标
    private int x0 = 0;
    private int y0 = 0;
    private int x1 = 0;
    private int y1 = 0;
    private int x2 = 0;
    private int y2 = 0;
    private int x3 = 0;
    private int y3 = 0;
    private int x4 = 0;
    private int y4 = 0;
    private int x5 = 0;
    private int y5 = 0;

    private double a0 = 0;
    private double a1 = 0;
    private double a2 = 0;
    private double a3 = 0;
    private double a4 = 0;
    private double a5 = 0;

    private double r0 = 0;
    private double r1 = 0;
    private double r2 = 0;
    private double r3 = 0;
    private double r4 = 0;
    private double r5 = 0;

    /**
     * Pixels in the column mode but radians in the arc mode, which is why setArrowType zeroes it
     * when the type changes.
     */
    private double offset = 0f;
    private int offsetPx = 1;
    private int arrowType = RIGHT;
    private int heightDis, widthDis;


    private float ldwXoffset = 0.5f;//箭头左右移动范围0.4-0.6
    /**
     * Counts setLdwXoffset calls; the translation only moves when this is 0.
     */
    private int ldwXoffsetCount = 0; //车道偏移控制

    private int rotateX = 80;
    private boolean scaled = false;

    public NaviArrowView(Context context) {
        super(context);
        init(context);
    }

    public NaviArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setArrowType(int type) {
        // Keeps the running animation phase when the same type is set again.
        if (arrowType != type) {
            arrowType = type;
            offset = 0f;
        }
    }

    public void scale() {
        // onDraw reassigns these sizes every frame, so the lasting effect is the scaled flag,
        // applied once per frame; e.g. W of 70 px becomes 42 and H of 40 becomes 16, and a second
        // call changes nothing more.
        scaled = true;
        W = W * 3 / 5;
        H = H * 2 / 5;
        h = h * 4 / 5;
        w = w * 4 / 5;
    }

    public void setScale(boolean b) {
        // Uses the view's own scale properties, separate from the size shrink done by scale().
        if (b) {
            setScaleX(0.3f);
            setScaleY(0.3f);
            
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /**
     * 值越大动画滚动越快
     */
    public void animSpeed(int t) {
        // Pixels added to offset per frame in the column mode; the arc mode ignores it and always
        // advances angleI / 20.
        offsetPx = t;
    }

    public void setLdwXoffset(float leftX, float rightX) {

        // Only calls 1, 16, 31 and so on move the arrow. Example: leftX 0.5, rightX 0.9 gives a
        // centre of 0.7, clamped to 0.6, so a 1000 px view shifts right by 100 px.
        if (ldwXoffsetCount == 0) {
            ldwXoffset = (rightX - leftX) / 2f + leftX;
            if (ldwXoffset > 0.6) {
                ldwXoffset = 0.6f;
            } else if (ldwXoffset < 0.4) {
                ldwXoffset = 0.4f;
            }
            setTranslationX((ldwXoffset - 0.5f) * getWidth());
        }
        ldwXoffsetCount++;
        if (ldwXoffsetCount > 14) {
            ldwXoffsetCount = 0;
        }
    }

    private void init(Context context) {
        // Constants.IS_HUAWEI_DEVICE selects a software layer here and a different arrow start in
        // both draw modes.
        if (Constants.IS_HUAWEI_DEVICE) {
            Log.e("naviArrow", "LAYER_TYPE_SOFTWARE");
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        widthDis = dm.widthPixels;
        heightDis = dm.heightPixels;

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(naviStartColor);

        mCamera = new Camera();
        mMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A view narrower than half the screen gets the small arrow sizes. All sizes are
        // reassigned here on every frame, then shrunk again if scale() was called.
        if (getWidth() < widthDis / 2) {
            h = DensityUtils.dp2px(getContext(), 160);
            w = DensityUtils.dp2px(getContext(), 100);
            T = DensityUtils.dp2px(getContext(), 4);
            I = DensityUtils.dp2px(getContext(), 5);
            H = DensityUtils.dp2px(getContext(), 8);
            W = DensityUtils.dp2px(getContext(), 20);
            rotateX = 60;
        } else {
            h = DensityUtils.dp2px(getContext(), 360);
            w = DensityUtils.dp2px(getContext(), 300);
            T = DensityUtils.dp2px(getContext(), 8);
            I = DensityUtils.dp2px(getContext(), 10);
            H = DensityUtils.dp2px(getContext(), 20);
            W = DensityUtils.dp2px(getContext(), 35);
            rotateX = 80;
        }
        if (scaled) {
            W = W * 3 / 5;
            H = H * 2 / 5;
            h = h * 4 / 5;
            w = w * 4 / 5;
        }

        // The camera tilts the drawing plane by rotateX degrees about its own origin.
        mMatrix.reset();

        mCamera.save();
        mCamera.rotateX(rotateX);

        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // Moving the pivot to the view centre makes the tilt happen about the middle instead of
        // the top-left corner.
        mMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);

        canvas.concat(mMatrix);


        // Base chevron: tip at (x0, y0), outer wing ends at points 1 and 5, inner ends at points 2
        // and 4, and the inner notch at point 3, T below the tip.
        x0 = getWidth() / 2;
        y0 = h;

        x1 = x0 + W / 2;
        y1 = y0 + H;

        x2 = x1;
        y2 = y1 + T;

        x3 = x0;
        y3 = y0 + T;

        x4 = x0 - W / 2;
        y4 = y2;

        x5 = x4;
        y5 = y1;

        // h / 2 / (w / 3) is integer division; e.g. h 720 and w 600 give 360 / 200 = 1, so U = 45
        // degrees, r0 is about 282.8 and a0 is 15 degrees.
        double U = Math.atan(h / 2 / (w / 3));
        r0 = w / 3 / Math.cos(U) / 2.0 / Math.sin(B / 2.0);
        a0 = (Math.PI - B) / 2.0 - U;

        // Pivot O lies down and to the right of the tip, about (273, 73) px away in that example.
        double Ox = getWidth() / 2 + r0 * Math.cos(a0);
        double Oy = h + r0 * Math.sin(a0);

        // Each vertex's angle and distance as seen from O, so it can later be turned about O by
        // any angle.
        a1 = Math.atan((Oy - y1) / (Ox - x1));
        a2 = Math.atan((Oy - y2) / (Ox - x2));
        a3 = Math.atan((Oy - y3) / (Ox - x3));
        a4 = Math.atan((Oy - y4) / (Ox - x4));
        a5 = Math.atan((Oy - y5) / (Ox - x5));

        r1 = (Ox - x1) / Math.cos(a1);
        r2 = (Ox - x2) / Math.cos(a2);
        r3 = (Ox - x3) / Math.cos(a3);
        r4 = (Ox - x4) / Math.cos(a4);
        r5 = (Ox - x5) / Math.cos(a5);

        if (arrowType == 1) {
            // Moves the column by offsetPx per frame and wraps after one pitch of T + I, so the
            // pattern repeats seamlessly.
            offset += offsetPx;
            if (offset > T + I) {
                offset -= (T + I);
            }
            int tempY = (int) (getHeight() + offset);

            if (Constants.IS_HUAWEI_DEVICE) {
                // Starts three chevron heights higher, then steps up until the first chevron's
                // full T + H lies above the bottom edge.
                tempY = (int) (getHeight() + offset - (T + H) * 3);
                while (T + H + tempY > getHeight()) {
                    tempY = tempY - (T + H);
                }
            }

            // Draws from the bottom up, one pitch apart, until just past the middle; e.g. pitch 36
            // in an 800-high view stops at 436, with chevrons below 472 in the end colour and
            // below 580 at 50%.
            while (tempY > getHeight() / 2 + (T + I)) {
                if (tempY < getHeight() / 2 + (T + I) * 2) {
                    mPaint.setColor(naviEndColor);
                } else if (tempY < getHeight() / 2 + (T + I) * 5) {
                    mPaint.setColor(naviEndColor50);
                } else {
                    mPaint.setColor(naviStartColor);
                }

                // Locals shadow the vertex fields so the column mode leaves the values used by the
                // arc mode unchanged.
                int x0 = getWidth() / 2;
                int y0 = tempY;

                int x1 = x0 + W / 2;
                int y1 = y0 + H;

                int x2 = x1;
                int y2 = y1 + T;

                int x3 = x0;
                int y3 = y0 + T;

                int x4 = x0 - W / 2;
                int y4 = y2;

                int x5 = x4;
                int y5 = y1;


                mPath.reset();
                mPath.moveTo(x0, y0);
                mPath.lineTo(x1, y1);
                mPath.lineTo(x2, y2);
                mPath.lineTo(x3, y3);
                mPath.lineTo(x4, y4);
                mPath.lineTo(x5, y5);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                tempY -= T + I;
            }

        } else {

            // Each frame moves the arc by half a degree and wraps after angleI, i.e. every 20
            // frames.
            offset += angleI / 20;

            if (offset > angleI) {
                offset -= angleI;
            }
            // angle starts between 0 and angleI and falls as offset grows, so chevrons creep back
            // along the arc; seven or eight fit before 80 degrees.
            double angle = -offset + angleI;

            if (Constants.IS_HUAWEI_DEVICE) {
                int count = 3;
                if (getWidth() < widthDis / 2) {
                    count = 5;
                }
                angle = -offset + angleI * count;
            }

            while (angle < B + angleI * 2.0) {
                // Chevrons in the first half of the sweep, below 40 degrees, use the start colour.
                if (angle < (B + angleI * 2.0) / 2.0) {
                    mPaint.setColor(naviStartColor);
                } else {
                    mPaint.setColor(naviEndColor);
                }

                mPath.reset();
                if (arrowType == 0) {
                    // Each vertex rotated about O by angle, with the x displacement negated and
                    // vertices paired in mirror order, so the left arrow mirrors the right one
                    // about the vertical centre line.
                    mPath.moveTo((float) (x0 - r0 * (Math.cos(a0) - Math.cos(a0 + angle))), (float) (y0 + r0 * (Math.sin(a0) - Math.sin(a0 + angle))));
                    mPath.lineTo((float) (x5 - r1 * (Math.cos(a1) - Math.cos(a1 + angle))), (float) (y5 + r1 * (Math.sin(a1) - Math.sin(a1 + angle))));
                    mPath.lineTo((float) (x4 - r2 * (Math.cos(a2) - Math.cos(a2 + angle))), (float) (y4 + r2 * (Math.sin(a2) - Math.sin(a2 + angle))));
                    mPath.lineTo((float) (x3 - r3 * (Math.cos(a3) - Math.cos(a3 + angle))), (float) (y3 + r3 * (Math.sin(a3) - Math.sin(a3 + angle))));
                    mPath.lineTo((float) (x2 - r4 * (Math.cos(a4) - Math.cos(a4 + angle))), (float) (y2 + r4 * (Math.sin(a4) - Math.sin(a4 + angle))));
                    mPath.lineTo((float) (x1 - r5 * (Math.cos(a5) - Math.cos(a5 + angle))), (float) (y1 + r5 * (Math.sin(a5) - Math.sin(a5 + angle))));
                } else {
                    mPath.moveTo((float) (x0 + r0 * (Math.cos(a0) - Math.cos(a0 + angle))), (float) (y0 + r0 * (Math.sin(a0) - Math.sin(a0 + angle))));
                    mPath.lineTo((float) (x1 + r1 * (Math.cos(a1) - Math.cos(a1 + angle))), (float) (y1 + r1 * (Math.sin(a1) - Math.sin(a1 + angle))));
                    mPath.lineTo((float) (x2 + r2 * (Math.cos(a2) - Math.cos(a2 + angle))), (float) (y2 + r2 * (Math.sin(a2) - Math.sin(a2 + angle))));
                    mPath.lineTo((float) (x3 + r3 * (Math.cos(a3) - Math.cos(a3 + angle))), (float) (y3 + r3 * (Math.sin(a3) - Math.sin(a3 + angle))));
                    mPath.lineTo((float) (x4 + r4 * (Math.cos(a4) - Math.cos(a4 + angle))), (float) (y4 + r4 * (Math.sin(a4) - Math.sin(a4 + angle))));
                    mPath.lineTo((float) (x5 + r5 * (Math.cos(a5) - Math.cos(a5 + angle))), (float) (y5 + r5 * (Math.sin(a5) - Math.sin(a5 + angle))));
                }
                mPath.close();
                canvas.drawPath(mPath, mPaint);

                angle += angleI;
            }

        }

        // Schedules the next frame right away, so the animation runs on every draw pass.
        invalidate();
    }
}
