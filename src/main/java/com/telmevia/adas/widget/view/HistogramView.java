/*
 * Draws a vertical bar chart with a score axis from 0 to 100. Each onDraw pass works out the plot
 * area from the canvas size and padding, keeping a strip at the bottom for bar names. It then
 * draws the background, the scale labels with their horizontal lines, and up to seven bars with
 * rounded tops. Each bar is coloured by the score band its weight falls in. The public setters
 * replace the chart state and then request a redraw from whichever thread they are called on.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.telmevia.adas.R;
import com.telmevia.adas.utils.DensityUtils;

/**
 * 画竖向柱状图的view
 */
public class HistogramView extends View {

    /**
     * 数据中最大权重值
     */
    private static final int MAX_WEIGHT = 100;
    /**
     * 横向线段数
     */
    private static final int NUM_LINE = 3;
    /**
     * 最大柱子数
     */
    private static final int MAX_BAR = 7;//需要画柱的最大数量
    private int graphHeight;//坐标系高度
    private int graphWidth;//坐标系的宽(不含纵坐标刻度数字区域)
    /**
     * 坐标系的左上角坐标
     */
    private Point graphStart;
    /**
     * 坐标系背景颜色
     */
    private int graphColor = 0;
    /**
     * 横线颜色
     */
    private int lineColor = getResources().getColor(R.color.dark_blue);
    /**
     * 文字颜色
     */
    private int textColor = getResources().getColor(R.color.gray_color);
    /**
     * 柱图下方表述文字大小
     */
    private int textSize = DensityUtils.sp2px(getContext(), 12);
    /**
     * 这几个数组长度要一致，因为一一对应
     */
    /**
     * 柱状图名称
     */
    private String[] barName = new String[]{};
    /**
     * 柱状图权重值
     */
    private int[] barWeight = new int[]{};
    /**
     * 权重分割区间，比如{60,70,80,90};意味着0~60为区间1,60~70为区间2，70~80为区间3，80~90为区间4，90~正无穷为区间5
     */
    private int[] weightSections = new int[]{};
    /**
     * 权重分割区间对应的颜色
     */
    private int[] barColors = new int[]{};

    private Paint barPaint;//画柱子的画笔
    private Paint textPaint;//画文字的画笔
    private Paint linePaint;//画横线的画笔
    /**
     * 留出一定的大小来描述x坐标，比如西安、北京之类的文字，y轴则多留出来用来描述纵坐标刻度
     */
    private int xRelax = 0, yRelax = 0;
    /**
     * 0（分）的宽度
     */
    private float width0 = 0;
    /**
     * 画横线的y坐标相对于底部的距离。
     */
    private int linePaddingBottom = 20;

    public HistogramView(Context context) {
        super(context);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int cHeight = canvas.getHeight();
        final int cWidth = canvas.getWidth();
        if (cHeight == 0 || cWidth == 0) {
            return;
        }
        // Reserves two text heights under the plot for the bar names; xRelax stays 0, so no width
        // is reserved.
        yRelax = textSize * 2;//初始化下方刻度数字所在区域大小
        graphWidth = cWidth - getPaddingLeft() - getPaddingRight() - xRelax;
        graphHeight = cHeight - getPaddingTop() - getPaddingBottom() - yRelax;

        // Recomputed on each draw, so padding changes take effect on the next frame.
        graphStart = new Point(getPaddingLeft(), getPaddingTop());
        //画刻度文字
        if (textPaint == null) {
            textPaint = new Paint();
        }
        // The paint is set up again on every draw so that a new text colour from setTextColor is
        // applied.
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        drawGraph(canvas);
        drawLines(canvas);
        drawBarDesc(canvas);

    }

    /**
     * 画背景
     *
     * @param canvas
     */
    private void drawGraph(Canvas canvas) {
        Paint bPaint = new Paint();
        bPaint.setAntiAlias(true);
        bPaint.setColor(graphColor);
        bPaint.setStyle(Paint.Style.FILL);
        //开始画
        canvas.drawRect(graphStart.x, graphStart.y
                , graphStart.x + graphWidth, graphStart.y + graphHeight, bPaint);
    }

    /**
     * 画横线
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // Splits the height into six steps: labels 100 to 20 sit on steps one to five, and "0（分）"
        // sits on the bottom edge; with a graphHeight of 600, the 100 label is at y + 100 and the
        // 20 label at y + 500.
        int temp = graphHeight / 6;//6是指最大的分数是100，平均减了6次，就是100分，对应0纵坐标位置
        String text0 = "0（分）";
        // The lines start to the right of the widest label, so they do not cross the scale text.
        width0 = textPaint.measureText(text0) * 1.1f;//0文字宽度，多留出10%
        //step1：画刻度文字
        //100
        canvas.drawText("100", graphStart.x, graphStart.y + temp, textPaint);
        //80
        canvas.drawText("80", graphStart.x, graphStart.y + temp * 2, textPaint);
        //60
        canvas.drawText("60", graphStart.x, graphStart.y + temp * 3, textPaint);
        //40
        canvas.drawText("40", graphStart.x, graphStart.y + temp * 4, textPaint);
        //20
        canvas.drawText("20", graphStart.x, graphStart.y + temp * 5, textPaint);
        canvas.drawText(text0, graphStart.x, graphStart.y + graphHeight, textPaint);
        //画横线
        if (linePaint == null) {
            linePaint = new Paint();
        }
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // With NUM_LINE at 3, lines are drawn only at the 100, 80 and 60 heights, each raised by
        // linePaddingBottom.
        for (int i = 0; i < NUM_LINE; i++) {
            Path path = new Path();
            //20为0纵坐标的y轴与0刻度文字的中心点大约的差值
            path.moveTo(graphStart.x + width0, graphStart.y + temp * (i + 1) - linePaddingBottom);
            path.lineTo(graphStart.x + graphWidth, graphStart.y + temp * (i + 1) - linePaddingBottom);
            canvas.drawPath(path, linePaint);
        }
        // The baseline at zero score is raised by the same offset; bars stand on this line.
        Path path = new Path();
        path.moveTo(graphStart.x + width0, graphStart.y + graphHeight - linePaddingBottom);
        path.lineTo(graphStart.x + graphWidth, graphStart.y + graphHeight - linePaddingBottom);

        linePaint.setPathEffect(null);
        canvas.drawPath(path, linePaint);
    }

    /**
     * 画柱图
     *
     * @param canvas
     */
    private void drawBarDesc(Canvas canvas) {
        if (barName == null || barName.length == 0) {
            return;
        }
        if (barWeight == null || barWeight.length == 0) {
            return;
        }
        // Names and weights are paired by index, so if the two arrays differ in length, no bars
        // are drawn.
        if (barWeight.length != barName.length) {
            return;
        }
        final int barWidth = 20;
        // Spacing is based on MAX_BAR even when there are fewer bars, so bars keep their
        // positions; with a graphWidth of 700, the space is (700 - 140) / 8 = 70 px.
        final int space = (graphWidth - barWidth * MAX_BAR) / (MAX_BAR + 1);
        if (barPaint == null) {
            barPaint = new Paint();
        }
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.blue));
        int left = (int) (graphStart.x + width0) + linePaddingBottom;
        // Bars beyond the seventh are ignored.
        final int size = barName.length > MAX_BAR ? MAX_BAR : barName.length;
        for (int i = 0; i < size; i++) {
            int weight = barWeight[i];
            String name = barName[i];
            int x = 0;
            // x ends as the index of the first section bound above the weight; with sections
            // {60,70,80,90}, a weight of 75 gives 2 and a weight of 95 gives 4, which falls back
            // to blue if barColors has no such entry.
            for (x = 0; x < weightSections.length; x++) {
                if (weight < weightSections[x]) {
                    break;
                }
            }
            barPaint.setColor(x < barColors.length ? barColors[x] : getResources().getColor(R.color.blue));
            //计算柱子顶部的top坐标值
            int top = (int) (graphStart.y + graphHeight / 6 - linePaddingBottom + graphHeight / 6 * 5 * (1 - barWeight[i] * 1.0 / MAX_WEIGHT));
            // Weights of zero or below draw no bar, but they still get a name label and take up a
            // slot.
            if (weight > 0) {
                Path path = new Path();
                int srcR = 8;//顶部圆角半径
                RectF r1 = new RectF(left, top,
                        left + srcR * 2, top + srcR * 2);
                RectF r2 = new RectF(left + barWidth - srcR * 2, top,
                        left + barWidth, top + srcR * 2);
                //顶部两个角是圆弧，
                path.moveTo(left, top - srcR);
                // The arcs in the two 16 px squares at the top corners round the bar top with a
                // radius of 8 before the outline runs down to the baseline.
                path.arcTo(r1, 180, 90);
                path.lineTo(left + barWidth - srcR, top);
                path.arcTo(r2, 270, 90);
                path.lineTo(left + barWidth, graphStart.y + graphHeight - linePaddingBottom);
                path.lineTo(left, graphStart.y + graphHeight - linePaddingBottom);
                //连接左上角到顶部起点的那个角
                path.lineTo(left, top - srcR);
                path.close();
                canvas.drawPath(path, barPaint);
                path.reset();
            }

            int centx = (left + left + barWidth) / 2;
            Rect bounds = new Rect();
            textPaint.getTextBounds(weight + "", 0, (weight + "").length(), bounds);

            //画柱子底部的描述文字，水平居中
            Rect bounds_desc = new Rect();
            textPaint.getTextBounds(name, 0, name.length(), bounds_desc);
            // Each name is centred under its bar, with its baseline two text heights below the
            // plot, inside the reserved strip.
            canvas.drawText(name, centx - bounds_desc.width() / 2, graphStart.y + graphHeight + bounds_desc.height() * 2, textPaint);

            left += barWidth + space;
        }
    }

    /*******************************外部接口***********************************/
    public void setGraphColor(int graphColor) {
        this.graphColor = graphColor;
        refreshView();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        refreshView();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        refreshView();
    }

    /**
     * The arrays are kept by reference and no redraw is requested, so new colours show on the next
     * draw; barColors[i] applies to section i, with one more entry than weightSections covering
     * the open top band.
     */
    public void setBarColors(@NonNull int[] weightSections, @NonNull int[] barColors) {
        this.weightSections = weightSections;
        this.barColors = barColors;
    }

    /**
     * 设置柱子权重值，要与柱子描述名称一一对应
     *
     * @param barName
     * @param barWeight
     */
    public void setBarWeight(String[] barName, int[] barWeight) {
        this.barName = barName;
        this.barWeight = barWeight;
        refreshView();
    }

    public void refreshView() {
        // invalidate is allowed only on the main thread, so calls from other threads go through
        // postInvalidate.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
}
