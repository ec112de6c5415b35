/*
 * Draws a calibration ring whose arc sweeps clockwise from the top, and moves a car bitmap around
 * a circular path alongside it. animation() starts two 2000 ms animators with the same
 * interpolator. One copies a 0–360 value into progress and invalidates. The other walks the
 * PathMeasure that onDraw rebuilds and writes the point and tangent into pos and tan, which the
 * next onDraw turns into a rotate-then-translate Matrix. The measure exists only after the first
 * draw, and cancelAnim() zeroes the shared state and drops both animators.
 */
package com.telmevia.adas.widget.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.telmevia.adas.R;
import com.telmevia.adas.utils.DensityUtils;

public class CaliCircleView extends View {

    /**
     * 画笔对象
     */
    private Paint circlePaint;

    /**
     * 扫描颜色
     */
    private int roundColor;

    /**
     * 扫描宽度
     */
    private float roundWidth;

    /**
     * 扫描进度
     */
    private float progress = 0;

    /**
     * 进度条动画
     */
    private ObjectAnimator progressAnimation;
    private ValueAnimator valueAnimator;
    private PathMeasure measure;
    private Path path;

    /**
     * 存放扫描位置
     */
    private float[] pos;
    /**
     * 存放扫面位置切线
     */
    private float[] tan;
    private RectF oval;
    private Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cali_circle_car);
    private Matrix mMatrix;

    public CaliCircleView(Context context) {
        super(context);
        init();
    }

    public CaliCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pos = new float[2];
        tan = new float[2];
        circlePaint = new Paint();
        oval = new RectF();
        roundColor = getResources().getColor(R.color.blue_light);// 圆环底层颜色
        roundWidth = DensityUtils.dp2px(getContext(), 10);
        path = new Path();
        mMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both axes use the width, so the ring assumes a square view; the integer division happens
        // before the float conversion, so a width of 201 gives 100.
        float center = getWidth() / 2;
        //外面的圆
        float radius = center - roundWidth / 2;// 圆环半径
        // 用于定义的圆弧的形状和大小的界限
        oval.set(center - radius, center - radius, center + radius, center + radius);
        circlePaint.setColor(roundColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(roundWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep starts at -90° (top) and runs clockwise by progress degrees, so 180 fills the
        // right half.
        canvas.drawArc(oval, -90, progress, false, circlePaint);  //根据进度画圆弧
        RectF rectF = new RectF(0, 0, getWidth() - roundWidth, getWidth() - roundWidth);
        path.reset(); // one loop per draw, so the measured length stays one turn
        // arcTo joins the current point to each arc's start, and the two 180° halves make one
        // clockwise loop from the top.
        path.moveTo(getWidth() / 2, 0);
        path.arcTo(rectF, -90, 180);
        path.arcTo(rectF, 90, 180);
        // The position animator reads this field, so it always queries the newest measure.
        measure = new PathMeasure(path, false);
        //根据PathMeasure分别测出当前点的坐标和正切值，
        // 利用Matrix使图片沿着轨迹动起来,并且图片按照曲线的正切角度旋转，
        mMatrix.reset();
        // Tangent (1,0) gives 0° and (0,1) gives 90°; before any position is sampled, tan is {0,0}
        // and atan2 yields 0.
        float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
        mMatrix.postRotate(degrees, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);// 旋转图片
        mMatrix.postTranslate(pos[0] - mBitmap.getWidth() / 4, pos[1]);// 将图片平移到当前点
        // The car is shown only between animation() and cancelAnim().
        if (progressAnimation != null) {
            canvas.drawBitmap(mBitmap, mMatrix, new Paint());
        }
    }

    public void animation() {
        progressAnimation = ObjectAnimator.ofFloat(this, "progress", 0, 360);
        progressAnimation.setDuration(2000);
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimation.start();

        // measure is still null if onDraw has not run yet, and then only the arc animates.
        if (measure != null) {
            valueAnimator = ValueAnimator.ofFloat(0, measure.getLength());
            valueAnimator.setDuration(2000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // No invalidate here; the redraw requested by the progress listener picks up
                    // the new pos and tan.
                    measure.getPosTan(value, pos, tan);
                }
            });
            valueAnimator.start();
        }

    }

    /**
     * No redraw is requested, so the last frame stays until something else invalidates the view.
     */
    public void cancelAnim() {
        pos = new float[2];
        tan = new float[2];
        progress = 0;
        if (progressAnimation != null) {
            progressAnimation.cancel();
            progressAnimation = null;
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }
}
