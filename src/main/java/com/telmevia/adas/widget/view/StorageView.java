/*
 * Draws a storage-usage ring: a background circle, a full ring in the free colour, then picture
 * and video arcs laid clockwise from the top, with a used-percentage label in the centre. Colours
 * and stroke width come from styled attributes read in the two-argument constructor, and onMeasure
 * derives the radius and centre from the measured size. Setters store a size and call invalidate.
 * onDraw resets the start angle on every pass so the two arcs chain through the shared
 * currentProgress field. When totalSize is zero only the background circle is drawn, which also
 * keeps every division by totalSize from running.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.telmevia.adas.utils.DensityUtils;
import com.telmevia.jmqx.R;

import java.text.DecimalFormat;

public class StorageView extends View {
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 默认背景色
     */
    private int defaultColor;
    /**
     * 画笔画笔大小
     */
    private int paintSize;
    //定义宽度
    private int circleWidth;
    //定义高度
    private int circleHeight;
    //定义半径
    private int radio;
    //定义中心位置X
    private int centerX;
    //定义中心位置Y
    private int centerY;
    //定义画笔
    private Paint paint;

    //总内存大小
    private long totalSize = 0;

    //图片内存
    private long picSize = 0;

    //视频内存
    private long videoSize = 0;

    private int freeColor;
    private int picColor;
    private int videoColor;

    //默认为-90度的位置开始画
    private int currentProgress;

    //可用内存
    private long freeSize = 0;

    public StorageView(Context context) {
        super(context);
    }

    public StorageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their position in the styleable array (0 text, 1 stroke, 3
        // background, 4 picture, 5 video, 6 free). The one-argument constructor skips this, so its
        // colours and paintSize stay 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StorageView);
        // 文字颜色
        textColor = a.getColor(0, Color.BLACK);
        // 默认背景色
        defaultColor = a.getColor(3, Color.GRAY);

        // The default stroke width is 12dp, converted to pixels for the current screen density.
        paintSize = a.getDimensionPixelSize(1,
                DensityUtils.dp2px(getContext(), 12));


        freeColor = a.getColor(6, Color.WHITE);

        picColor = a.getColor(4, Color.WHITE);

        videoColor = a.getColor(5, Color.WHITE);

        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stroke is subtracted because a stroke is centred on the radius. For example, a 200px
        // view with no padding and a 24px stroke gives a radius of 88, so the outer edge of the
        // stroke lands at 100px, exactly the half width. The centre uses the full measured size
        // and ignores padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量可用宽度
        circleWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - paintSize;

        //测量可用高度
        circleHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - paintSize;

        //测量半径
        radio = Math.min(circleWidth / 2, circleHeight / 2);

        //测量中心点X
        centerX = getMeasuredWidth() / 2;

        //测量中心点Y
        centerY = getMeasuredHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //从-90度（正上方）开始画
        currentProgress = -90;

        //定义画笔
        paint = new Paint();
        //画笔风格
        paint.setStyle(Paint.Style.STROKE);
        //抗锯齿
        paint.setAntiAlias(true);
        // A STROKE style with this width turns every circle and arc into a ring of paintSize
        // thickness.
        paint.setStrokeWidth(paintSize);
        //先画默认的底色
        drawDefaultBackground(canvas);
        // With no total there is no ratio to draw, so only the background ring is shown.
        if (totalSize == 0) {
            super.onDraw(canvas);
        } else {
            //画总内存
            drawTotalSize(canvas);

            //画图片内存大小
            drawPicSize(canvas);

            //画视频内存大小
            drawVideoSize(canvas);

            //画文字
            drawText(canvas);
            super.onDraw(canvas);
        }

    }

    /**
     * 画默认背景
     */
    private void drawDefaultBackground(Canvas canvas) {
        //画笔颜色
        paint.setColor(defaultColor);
        canvas.drawCircle(centerX, centerY, radio, paint);
    }

    /**
     * 画总内存大小
     */
    private void drawTotalSize(Canvas canvas) {
        //画笔颜色
        paint.setColor(freeColor);
        // The free colour covers the whole ring. The picture and video arcs are drawn over it, so
        // whatever stays visible in this colour is the unused share.
        canvas.drawCircle(centerX, centerY, radio, paint);
    }

    /**
     * 画文字
     */
    private void drawText(Canvas canvas) {
        // The style is still STROKE, so the text glyphs are drawn as hairline outlines.
        paint.setStrokeWidth(0);
        //画笔颜色
        paint.setColor(textColor);

        //已用
        String userText = "已用";
        //%
        String percentText = "%";

        //字体大小取内圆半径的三分之一再减4
        int size = (radio - paintSize) / 3 - 4;

        // For a radius of 88 and a 24px stroke, the size is (88 - 24) / 3 - 4 = 17px.
        paint.setTextSize(size);

        //已用两个字的字体
        paint.setTypeface(Typeface.DEFAULT);

        //拿到已用两个字的宽度
        float userTextHalf = paint.measureText(userText);

        // The "已用" label starts right of centre, offset by half its own width. The "%" sign is
        // drawn 10dp lower at the same x.
        canvas.drawText(userText, centerX + userTextHalf / 2, centerY, paint);
        canvas.drawText(percentText, centerX + userTextHalf / 2, centerY + DensityUtils.dp2px(getContext(), 10), paint);


        // The percentage number uses a fixed 30sp size, whatever the radius.
        int size11 = DensityUtils.sp2px(getContext(), 30);
        paint.setTextSize(size11);


        //用百分比的方法算出已经使用的内存
        float numT = (float) (picSize + videoSize) / totalSize * 100;
        DecimalFormat df = new DecimalFormat("0.0");
        String  usePercent =  df.format(numT);
        //求出usePercent 文字的宽度
        float t = paint.measureText(usePercent);

        // The right edge of the number sits at the x where "%" starts, on the same baseline. For
        // example, 20 + 30 used out of 200 gives "25.0".
        canvas.drawText(usePercent, centerX - t + userTextHalf / 2, centerY + DensityUtils.dp2px(getContext(), 10), paint);

    }

    private long getTotalSize() {
        return totalSize;
    }

    /**
     * 获取剩余的
     */
    public long getFreeSize() {
        return freeSize;
    }

    /**
     * 获取图片的
     */
    public long getPicSize() {
        return picSize;
    }

    /**
     * 获取视频的
     */
    public long getVideoSize() {
        return videoSize;
    }

    /**
     * 画图片内存
     */
    private void drawPicSize(Canvas canvas) {
        // Integer division truncates the angle. For example, 20 out of 200 gives 7200 / 200 = 36
        // degrees. The arc starts 1 degree early so it overlaps the segment before it.
        paint.setColor(picColor);

        //求出扇形所占的角度
        long needProgress = (360 * picSize) / totalSize;

        //设置扇形所在圆的边界
        RectF rectF = new RectF(centerX - radio, centerY - radio, centerX + radio, centerY + radio);

        //开始画扇形
        canvas.drawArc(rectF, currentProgress - 1, needProgress, false, paint);

        //更新当前位置
        currentProgress = (int) (currentProgress + needProgress);
    }

    /**
     * 画视频内存
     */
    private void drawVideoSize(Canvas canvas) {
        // The video arc starts where the picture arc ended. Continuing the example, 30 out of 200
        // gives 54 degrees, starting at -54 - 1.
        paint.setColor(videoColor);

        //求出扇形所占的角度
        long needProgress = (360 * videoSize) / totalSize;

        //设置扇形所在圆的边界
        RectF rectF = new RectF(centerX - radio, centerY - radio, centerX + radio, centerY + radio);

        //开始画扇形
        canvas.drawArc(rectF, currentProgress - 1, needProgress, false, paint);

        //更新当前位置
        currentProgress = (int) (currentProgress + needProgress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置总内存大小
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        invalidate();
    }

    /**
     * 设置图片的内存大小
     */
    public void setPicSize(long picSize) {
        this.picSize = picSize;
        invalidate();
    }

    /**
     * 设置视频的内存大小
     */
    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
        invalidate();
    }

    /**
     * 设置剩余内存大小
     */
    public void setFreeSize(long freeSize) {
        this.freeSize = freeSize;
        invalidate();
    }

    /**
     * The radius is only recomputed in onMeasure, so invalidate alone redraws with the earlier
     * radius until the next measure pass.
     */
    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        invalidate();
    }


}
