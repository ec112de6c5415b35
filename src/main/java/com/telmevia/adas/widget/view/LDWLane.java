/*
 * Draws a lane-departure overlay. Another thread passes both lane lines to drawLane as fractions
 * of the view size; drawLane stores them under mLaneLock and posts a redraw. onDraw copies them
 * out under the same lock and scales them to pixels. It then paints a textured lane band, two
 * gradient edge strips and, while a departure state is latched, a red dashed line on that side.
 * Each frame that has a lane stretches the band texture a little more, so it pulses. setScaleSmall
 * picks the full-size or one-third-size texture, and the setTurnChange listener hears the latched
 * state on every drawLane call.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.telmevia.adas.R;
import com.telmevia.adas.utils.DensityUtils;
import com.telmevia.adas.utils.ImageUtils;

public class LDWLane extends View{

    /**
     * 车道线改变
     */
    public interface OnLdwTurnChange {
        /**
         * Called from drawLane on the caller's thread, outside the lock, with 0, 1 or 2 after
         * every update, whether or not the value changed.
         */
        void onLdwTurnChange(int state);
    }

    private OnLdwTurnChange turnChange;
    private Context context;
    private Paint mPaint2 = null;
    private Paint mErase = null;
    private Paint mPaintRow = null;
    private Paint mPaintRect = null;
    private Paint paint = null;
    private Path mPath = null;
    private Path leftLanePath=null;
    private Path rightLanePath=null;
    private Paint linePaint = null;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private float mLx1, mLy1, mLx2, mLy2;
    private float mRx1, mRy1, mRx2, mRy2 = 0;
    private float m2Lx1, m2Ly1, m2Lx2, m2Ly2;
    private float m2Rx1, m2Ry1, m2Rx2, m2Ry2 = 0;
    /**
     * Latched from drawLane's fl and cleared by the ldwCount countdown; while it is 0 no red
     * departure line is drawn.
     */
    private int mLaneState = 0; //1是左偏航，2是右偏航
    private int mTopLineWidth = 10;
    private int mBottomLineWidth = 20;
    private int mLineDistane = 20;
    private Bitmap fieldBitmap;
    private int speed = 0;
    /**
     * Vertical stretch of the band texture; onDraw raises it by 0.01 on each frame with a lane and
     * wraps it from above 1.45 back to 1.3, roughly sixteen frames per cycle.
     */
    private float bitmapScaleY = 1.3f;
    private Bitmap scaleFieldBitmap;
    private Shader mShader, mScaleShader;
    private Matrix matrix = null;

    /**
     * Counts drawLane calls made while a state is latched; once it passes 7 the state clears, so a
     * single nonzero fl stays visible for eight calls.
     */
    private int ldwCount=0;
    private int count=0;
    /**
     * Guards the raw coordinates, mLaneState and ldwCount shared between drawLane's thread and
     * onDraw on the UI thread.
     */
    private final Object mLaneLock = new Object();
    private PathEffect pe = null;

    public LDWLane(Context context) {
        super(context);
        init(context);
    }

    public LDWLane(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LDWLane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setTurnChange(OnLdwTurnChange c) {
        turnChange = c;
    }


    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setScaleSmall(boolean b) {
        // Both shaders get the same local matrix in onDraw, so the stretch animation carries on
        // whichever one is chosen here.
        if (b) {
            mPaintRow.setShader(mScaleShader);
        } else {
            mPaintRow.setShader(mShader);
        }
    }

    private void init(Context context1) {
        context = context1;
        //得到屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context1
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        float intervals = DensityUtils.dp2px(getContext(), 40);
        float phase = DensityUtils.dp2px(getContext(), 10);
        // Dashes and gaps are all 40dp long and the pattern starts 10dp in; only mPaint2, the red
        // departure line, uses it.
        pe = new DashPathEffect(new float[]{intervals, intervals, intervals, intervals}, phase);

        if (mPaint2 == null) {
            mPaint2 = new Paint();
            mPaint2.setStyle(Paint.Style.FILL);
            mPaint2.setAntiAlias(true);
            mPaint2.setDither(true);
            mPaint2.setStyle(Paint.Style.FILL);
            mPaint2.setStrokeWidth(10);
            mPaint2.setPathEffect(pe);
        }

        if (mErase == null) {
            mErase = new Paint();
            mErase.setColor(0xff000000);
            mErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        fieldBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ldw_point_rect);
        // Integer division by 3 on each side, e.g. a 90x60 bitmap becomes 30x20.
        scaleFieldBitmap = ImageUtils.zoomBitmap(fieldBitmap, fieldBitmap.getWidth() / 3, fieldBitmap.getHeight() / 3);
        if (mPaintRow == null) {
            mPaintRow = new Paint();
            mPaintRow.setStyle(Paint.Style.FILL);
            mPaintRow.setAntiAlias(true);
            mPaintRow.setDither(true);
            mPaintRow.setColor(Color.argb(100, 68, 210, 235));
            // REPEAT tiles the texture across the whole lane band in both directions instead of
            // stretching its edge pixels.
            mShader = new BitmapShader(fieldBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            mScaleShader = new BitmapShader(scaleFieldBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            mPaintRow.setShader(mShader);
            matrix = new Matrix();

        }

        mPaintRect = new Paint();
        mPaintRect.setStyle(Paint.Style.FILL);
        mPaintRect.setAntiAlias(true);
        mPaintRect.setDither(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);

        if (mPath == null) {
            mPath = new Path();
        }

        leftLanePath = new Path();
        rightLanePath = new Path();

        linePaint = new Paint();
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.rgb(173, 193, 194));
        linePaint.setAntiAlias(true);

        int standWidth = 1280;
        // Scales the edge widths from a 1280-pixel reference to the real screen width with integer
        // math, e.g. on a 1920-wide screen 10 becomes 15 and 20 becomes 30.
        mTopLineWidth = mTopLineWidth * mDisplayWidth / standWidth;
        mBottomLineWidth = mBottomLineWidth * mDisplayWidth / standWidth;
    }

    /**
     * 设置左右车道线的相对坐标，fl 非 0 时更新偏航状态
     */
    public void drawLane(float lx1, float ly1, float lx2, float ly2, float rx1, float ry1, float rx2, float ry2, int fl) {
        int state;
        // Trace: fl=1 on one call latches state 1 with ldwCount 1; seven calls with fl=0 raise the
        // count to 8; the ninth sees 8>7 and clears both. A nonzero fl while latched replaces the
        // side but does not restart the count.
        synchronized (mLaneLock) {
            this.mLx1 = lx1;
            this.mLy1 = ly1;
            this.mLx2 = lx2;
            this.mLy2 = ly2;
            this.mRx1 = rx1;
            this.mRy1 = ry1;
            this.mRx2 = rx2;
            this.mRy2 = ry2;

            // The clear runs before fl is applied, so a nonzero fl on the same call latches again
            // at once.
            if (ldwCount>7){
                ldwCount=0;
                mLaneState = 0;
            }


            if (fl != 0) {
                mLaneState = fl;

            }
            if (mLaneState != 0) {
                ldwCount++;
            }
            state = mLaneState;
        }

        // Uses the state captured inside the lock so the callback runs without holding mLaneLock.
        if (turnChange != null) {
            turnChange.onLdwTurnChange(state);
        }

        // postInvalidate rather than invalidate because drawLane may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        int y1 = 0;
        int h2 = 0;
        if (speed < 3) {
            y1 = h / 2;
            h2 = (w - 300) / 2;
        }

        boolean hasLane;
        int laneState;
        synchronized (mLaneLock) {
            // A zero x or y on the left start point means no lane; then nothing is drawn and the
            // texture animation does not advance.
            hasLane = mLx1 != 0 && mLy1 != 0;
            laneState = mLaneState;
            //左边直线
            m2Lx1 = mLx1 * w;
            m2Ly1 = mLy1 * h;
            m2Lx2 = mLx2 * w;
            m2Ly2 = mLy2 * h;
            //右边直线
            m2Rx1 = mRx1 * w;
            m2Ry1 = mRy1 * h;
            m2Rx2 = mRx2 * w;
            m2Ry2 = mRy2 * h;
        }
        if (hasLane) {
            //车道线包围线
            float top_y, bottom_y;
            // Both band edges share one top and one bottom y, each the larger of the two sides,
            // e.g. left 300 and right 320 give 320.
            if (m2Ly1 > m2Ry1) {
                top_y = m2Ly1;
            } else {
                top_y = m2Ry1;
            }
            if (m2Ly2 > m2Ry2) {
                bottom_y = m2Ly2;
            } else {
                bottom_y = m2Ry2;
            }


            //画车道线矩形
            mPath.reset();
            mPath.moveTo(m2Lx1, top_y);
            mPath.lineTo(m2Lx2, bottom_y);
            mPath.lineTo(m2Rx2, bottom_y);
            mPath.lineTo(m2Rx1, top_y);
            mPath.close();

            matrix.reset();

            // The texture is shifted down by the view height and then stretched by bitmapScaleY,
            // so raising the factor each frame makes the tiles slide and grow.
            matrix.setTranslate(0, h);
            matrix.postScale(1, bitmapScaleY);
            mShader.setLocalMatrix(matrix);
            mScaleShader.setLocalMatrix(matrix);
            bitmapScaleY = (float) (bitmapScaleY + 0.01);
            if (bitmapScaleY > 1.45) {
                bitmapScaleY = 1.3f;
            }
            canvas.drawPath(mPath, mPaintRow);

            //画左边线
            leftLanePath.reset();
            // Strip left of the lane line, 10 px wide at the top and 20 px at the bottom, reaching
            // 20 px below bottom_y.
            leftLanePath.moveTo(m2Lx1, top_y);
            leftLanePath.lineTo(m2Lx1 - 10, top_y);
            leftLanePath.lineTo(m2Lx2 - 20, bottom_y + 20);
            leftLanePath.lineTo(m2Lx2, bottom_y + 20);
            leftLanePath.close();
            // New gradient each frame because its endpoints follow the lane: faint translucent at
            // the top to opaque cyan at the bottom, with CLAMP holding the end colours beyond.
            LinearGradient lg = new LinearGradient(m2Lx1, top_y, m2Lx2, bottom_y, Color.argb(40, 192, 220, 223), Color.rgb(85, 225, 248), Shader.TileMode.CLAMP);
            mPaintRect.setShader(lg);
            canvas.drawPath(leftLanePath, mPaintRect);

            //画右边线
            rightLanePath.reset();
            // Mirror of the left strip, widening to the right of the right lane line.
            rightLanePath.moveTo(m2Rx1, top_y);
            rightLanePath.lineTo(m2Rx1 + 10, top_y);
            rightLanePath.lineTo(m2Rx2 + 20, bottom_y + 20);
            rightLanePath.lineTo(m2Rx2, bottom_y + 20);
            rightLanePath.close();
            LinearGradient lg2 = new LinearGradient(m2Rx1, top_y, m2Rx2, bottom_y, Color.argb(40, 192, 220, 223), Color.rgb(85, 225, 248), Shader.TileMode.CLAMP);
            mPaintRect.setShader(lg2);
            canvas.drawPath(rightLanePath, mPaintRect);


            //左车道转向
            if (laneState == 1) {
                mPaint2.setColor(Color.RED);
                canvas.drawLine(m2Lx1, m2Ly1, m2Lx2, m2Ly2, mPaint2);
            }
            //右车道转向
            if (laneState == 2) {
                mPaint2.setColor(Color.RED);
                canvas.drawLine(m2Rx1, m2Ry1, m2Rx2, m2Ry2, mPaint2);
            }
        }
    }
}
