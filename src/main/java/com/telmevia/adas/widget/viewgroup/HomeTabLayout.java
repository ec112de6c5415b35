/*
 * Draws a row of five title slots along an arc with a sliding highlight, and moves every title one
 * slot left or right as a scroll ratio between -1 and 1 changes. setTexts supplies the titles with
 * per-slot text sizes and alpha values. setScrollRatio stores the clamped ratio and redraws, while
 * stopScroll posts to a handler that animates the ratio to -1, 0 or 1 over 200 ms. onDraw lays out
 * slot centres and baselines in drawTexts, then draws the background arc and the moving highlight,
 * which share the oval built in drawCircle. changeText rotates the titles around a newly selected
 * position and is called by HomeViewPager once a page turn completes.
 */
package com.telmevia.adas.widget.viewgroup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.telmevia.adas.R;

/**
 * 首页Tab切换控件
 */
public class HomeTabLayout extends View{
    /**
     * MAX_COUNT is static, so all instances share it. CURRENT_COUNT belongs to each instance and
     * is set by that instance's setTexts.
     */
    private static final String TAG = HomeTabLayout.class.getSimpleName();
    /** 标题最大选项数 **/
    private static int MAX_COUNT = 5;
    /** 当前标题数 **/
    private int CURRENT_COUNT = 0;
    /** 绘制内容index **/
    private int currentPosition = 2;

    /** 当前控件尺寸 **/
    private float cvWidth, cvHeight;
    /** 文字中心点位置 **/
    private float[] centerX,startYArray;
    /** 左移距离 **/
    private float centerChangeX;
    /** 文字内容 **/
    private String[] texts;
    /** 文字尺寸 **/
    private float[] heightArray;
    /** 文字透明度颜色 **/
    private int[] colorArray;
    /** 透明度变动 **/
    private int textColor = Color.WHITE;
    /** 渐变移动比例，负数向左移动 **/
    private float ratio = 0;
    /** 背景扇形 **/
    private RectF circleOval;
    /** 画笔 **/
    private Paint textPaint;
    /** 滑动状态 False 滑动中  **/
    private boolean isStopScroll = false;
    /** 滑动过渡时间 **/
    private static long BACK_DURATION = 200;
    /**
     * Copy of the titles in their original order, made by setTexts; changeText refills texts from
     * it, so the slots can be rewritten without losing the full list.
     */
    String[] temp;
    /** 渐变动画 **/
    private ValueAnimator valueAnimator = null;
    /** 动画时间刷新控制 **/
    private Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Math.abs(ratio) != 1 && Math.abs(ratio) != 0) {
                if (Math.abs(ratio) > 0.5) {
                    if (ratio >= 0) {
                        valueAnimator = ValueAnimator.ofFloat(ratio, 1);
                    } else {
                        valueAnimator = ValueAnimator.ofFloat(ratio, -1);
                    }
                } else {
                    valueAnimator = ValueAnimator.ofFloat(ratio, 0);
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float cRatio = (float) animation.getAnimatedValue();
                        setScrollRatio(cRatio,false);
                    }
                });
                valueAnimator.setDuration(BACK_DURATION);
                valueAnimator.start();
            } else {
                // Already at rest; the call still clears queued messages and redraws.
                setScrollRatio(ratio,false);
            }
        }
    };

    public HomeTabLayout(Context context) {
        super(context);
        initView();
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Stores the arrays by reference, so later changeText calls write into the caller's texts
     * array. Drawing reads heightArray and colorArray at indices 0 to 4, and reads texts[5]
     * whenever the ratio is positive. colorArray entries become the alpha byte in getAlphaColor,
     * so they belong in 0 to 255.
     */
    public void setTexts(final String[] texts, final  float[] heightArray, final int[] colorArray) {
        this.texts = texts;
        this.heightArray = heightArray;
        this.colorArray = colorArray;
        CURRENT_COUNT = texts.length;
        temp= new String[CURRENT_COUNT];
        for(int i=0;i<texts.length;i++){
        	temp[i]=texts[i];
        }
        invalidate();
    }

    /**
     * 滚动移动 ratio 范围-1-1，中点为0
     * @param ratio
     */
    public void setScrollRatio(final float ratio) {
        setScrollRatio(ratio, true);
    }

    /**
     * 滚动移动
     * @param ratio
     * @param fromOut
     */
    public synchronized void setScrollRatio(final float ratio, final boolean fromOut) {
        // Only an outside call stops a running snap animation, letting a new drag take over; the
        // pending snap message is dropped either way.
        if (fromOut && valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        backHandler.removeMessages(0);
        // Clamp to [-1, 1]; the draw code interpolates between neighbouring slots on this range.
        if(ratio>=1){
            this.ratio= 1;
        }else if(ratio<=-1){
            this.ratio = -1;
        }else{
            this.ratio = ratio;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setTexts supplies titles. Order matters: drawTexts sets cvWidth
        // and startYArray, which drawCircle uses, and drawCircle builds circleOval, which
        // drawArcRatio uses.
        if (CURRENT_COUNT != 0) {
            drawTexts(canvas);
            drawCircle(canvas);
            drawArcRatio(canvas);
        }
    }

    /**
     * 绘制扇形动画
     * @param canvas
     */
    private void drawArcRatio(Canvas canvas) {
        // The highlight is a 10-degree arc starting at -95, centred on the top of the circle. It
        // moves 60 degrees per unit of ratio, the full span of the background arc from -120 to
        // -60.
        float cStart = -95 + 30 *2* ratio;
        float nStart= 0;
        float cSwp = 10;
        float nSwp= 0;
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(14);
        mPaint.setColor(getResources().getColor(R.color.home_circle_alpha_blue));
        // For a positive ratio, the highlight leaves through the -60 end while a second one, 60
        // degrees behind, enters from -120. At ratio 0.5, cStart is -65 and gives cSwp 5, and
        // nStart is -125 and gives nSwp 5, drawn from -120. At ratio 1 only the entering arc
        // remains, at -95.
        if(ratio>0){
            nStart=cStart-60;
            if(cStart<-60){
                cSwp=Math.min(10, Math.abs(60+cStart));
            }else{
                cSwp=0;
            }
            if(nStart<-130){
                nSwp=0;
            }else{
                nSwp=Math.min(130+nStart, 10);
            }
        }else if(ratio<0){
            // Mirror case: the highlight leaves through -120 while one 60 degrees ahead enters
            // from -60. At -0.5, cStart is -125 and nStart is -65, each with a 5-degree sweep.
            nStart=cStart+60;
            if(cStart<-130){
                cSwp=0;
            }else{
                cSwp=Math.min(10, Math.abs(130+cStart));
            }
            if(nStart<-60){
                nSwp=Math.min(-60-nStart, 10);
            }else{
                nSwp=0;
            }
        }
        if(cSwp!=0){
            canvas.drawArc(circleOval, Math.max(-120, cStart), cSwp, false, mPaint);
        }
        if(nSwp!=0){
            canvas.drawArc(circleOval, Math.max(-120, nStart), nSwp, false, mPaint);
        }
        // At rest, a thinner arc in a second colour is drawn over the highlight.
        if(ratio==0){
            final Paint paint = new Paint(mPaint);
            paint.setStrokeWidth(10);
            paint.setColor(getResources().getColor(R.color.home_circle_blue));
            canvas.drawArc(circleOval, cStart, 10, false, paint);
        }
    }

    /**
     * 绘制背景扇形
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // The radius is four fifths of the width, the circle is centred horizontally, and its top
        // sits at the first slot's baseline, so the -120 to -60 arc covers the upper part. A width
        // of 500 gives a radius of 400 and an oval from -150 to 650.
        final float circleR = cvWidth * (MAX_COUNT - 1) / MAX_COUNT;
        final float circleX = cvWidth / 2;
        final float circleStartY = startYArray[0];
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(16);
        mPaint.setColor(getResources().getColor(R.color.home_circle_black));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        circleOval = new RectF();
        circleOval.left = circleX - circleR;
        circleOval.top = circleStartY;
        circleOval.right = circleX + circleR;
        circleOval.bottom = circleStartY + circleR * 2;
        canvas.drawArc(circleOval, -120, 60, false, mPaint);
    }

    /**
     * 校准文字中心点
     * @param canvas
     */
    private void drawTexts( Canvas canvas) {
        cvWidth = canvas.getWidth() * 1.0f;
        cvHeight = canvas.getHeight() * 1.0f;
        // One slot is a fifth of the width. A width of 500 gives centres 50, 150, 250, 350 and 450
        // and a slide of 100 per unit of ratio.
        centerChangeX = cvWidth * 1.0f / MAX_COUNT;
        centerX = new float[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            centerX[i] = cvWidth * (i * 2 + 1) / (MAX_COUNT * 2);
        }
        float freeY = cvHeight;
        for (int i = 0; i < MAX_COUNT; i++) {
            freeY-=heightArray[i];
        }
        startYArray = new float[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
        	// cvHeight minus freeY is the sum of the five heights. Heights up to the middle slot
        	// are subtracted and those past it are added back, which places the middle baseline
        	// highest. Heights 20, 30, 40, 30, 20 give baselines 120, 90, 50, 90, 120. At index 2,
        	// a height equal to the one before is not subtracted.
        	startYArray[i]=cvHeight-freeY;
            for (int j = 0; j <= i; j++) {
            	if(j<=MAX_COUNT/2){
            		if(j>1&&heightArray[j]==heightArray[j-1]){
            			continue;
            		}else{
            			startYArray[i]-=heightArray[j];
            		}
            	}else{
            		startYArray[i]+=heightArray[j-1];
            	}
            }
        }
        if(isStopScroll){
        	changeTitleDesc();
        }
        // The helpers use the ratio's magnitude for amounts and its sign for direction.
        final float currentRatio = Math.abs(ratio);
        changeTitleState(canvas, currentRatio);
        drawPlusTitle(canvas,currentRatio);
    }

    /**
     * 补点 第6个点和第0个点
     * @param canvas
     * @param currentRatio
     */
    private void drawPlusTitle(Canvas canvas, float currentRatio ) {
        // Draws the title entering the row during a slide. A positive ratio brings texts[5] in
        // from half a slot beyond the left edge, growing toward slot 0's size, alpha and baseline.
        // A negative ratio brings a title in from the right toward slot 4, using texts[0] when
        // there are no more than five titles.
        if(currentRatio!=0){
            String text="";
            float textSize=0;
            float startX =0;
            float startY=0;
            if(ratio>0){
                text=texts[MAX_COUNT];
                final float textColor = (colorArray[0] * currentRatio );
                textPaint.setColor(getAlphaColor((int) textColor));
                textSize = heightArray[0] * currentRatio ;
                textPaint.setTextSize(textSize);
                final float textWidth = textPaint.measureText(text);
                startX = -cvWidth /(MAX_COUNT*2)-textWidth / 2 +(centerChangeX * currentRatio);
                startY=cvHeight-(cvHeight-startYArray[0])* currentRatio;
            }else if(ratio<0){
                if(MAX_COUNT<CURRENT_COUNT){
                    text=texts[MAX_COUNT];
                }else{
                    text=texts[0];
                }
                final float textColor = (colorArray[MAX_COUNT-1] * currentRatio );
                textPaint.setColor(getAlphaColor((int) textColor));
                textSize = heightArray[MAX_COUNT-1] * currentRatio ;
                textPaint.setTextSize(textSize);
                final float textWidth = textPaint.measureText(text);
                startX = cvWidth + cvWidth /(MAX_COUNT*2)-textWidth / 2 -(centerChangeX * currentRatio);
                startY=cvHeight-(cvHeight-startYArray[MAX_COUNT-1])* currentRatio;
            }
            textPaint.setTextSize(textSize);
            canvas.drawText(text, startX, startY,textPaint);
        }
    }

    /**
     * 停止滚动时 更换文本描述
     */
    private synchronized void changeTitleDesc() {
    }

    /**
     * 重置参数
     */
    private void resetParams() {
        ratio = 0;
        isStopScroll = false;
    }

    /**
     * 滚动结束后校准位置
     */
    private void changePositionByRadio() {
        if (Math.abs(ratio) == 1) {
            if (ratio < -0.5) {// 左滑
                currentPosition++;
            } else if (ratio > 0.5) {// 右滑
                currentPosition--;
            }
            if (currentPosition == CURRENT_COUNT) {
                currentPosition = 0;
            }
            if (currentPosition == -1) {
                currentPosition = CURRENT_COUNT - 1;
            }
            resetParams();
        }
    }

    /**
     * Fills six slots from temp in a ring of six around the given position, with offsets -2 to +3,
     * so the selected title lands in middle slot 2. Position 0 gives temp[4], temp[5], temp[0],
     * temp[1], temp[2], temp[3]. The index arithmetic assumes six titles; an out-of-range index is
     * caught and printed, and the slots filled so far are kept. The ratio is then reset to 0, so
     * the next draw shows the row at rest.
     */
    public void changeText(final int currentPosition) {
        try {
        	if (currentPosition >= 2) {
				texts[0] = temp[currentPosition - 2];
			} else {
				texts[0] = temp[currentPosition + 4];
			}
			if (currentPosition >= 1) {
				texts[1] = temp[currentPosition - 1];
			} else {
				texts[1] = temp[currentPosition + 5];
			}
			texts[2] = temp[currentPosition];
			if (currentPosition < 5) {
				texts[3] = temp[currentPosition + 1];
			} else {
				texts[3] = temp[currentPosition - 5];
			}
			if (currentPosition < 4) {
				texts[4] = temp[currentPosition + 2];
			} else {
				texts[4] = temp[currentPosition - 4];
			}
			if (currentPosition < 3) {
				texts[5] = temp[currentPosition + 3];
			} else {
				texts[5] = temp[currentPosition - 3];
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetParams();
    }

    /**
     * 停止滚动，自动校对位置
     */
    public void stopScroll() {
        // Marks the end of a drag; the handler then snaps the ratio to its nearest rest value.
        isStopScroll = true;
        backHandler.sendEmptyMessage(0);
    }

    /**
     * 绘制文字
     * @param canvas
     * @param currentRatio
     */
    private void changeTitleState(Canvas canvas,  float currentRatio ) {
        // Each slot's title is interpolated toward its neighbour in the slide direction: rightward
        // for a positive ratio, leftward for a negative one. Size, alpha and baseline move by that
        // fraction of the difference. Where there is no neighbour, they head toward 0 size, 0
        // alpha and the bottom of the view. x moves by the slot width times the fraction. At ratio
        // 0.5, a size-20 slot next to a size-30 slot draws at 25.
        for (int i = 0; i < MAX_COUNT; i++) {
            float changeSize = 0;
            if (ratio > 0) {
                changeSize = ((i < MAX_COUNT - 1 ? heightArray[i + 1] : 0) - heightArray[i]) * currentRatio;
            } else if (ratio < 0) {
                changeSize = ((i > 0 ? heightArray[i - 1] : 0) - heightArray[i]) * currentRatio;
            }
            textPaint.setTextSize(heightArray[i] + changeSize);
            final float textWidth = textPaint.measureText(texts[i]);
            int textColor = colorArray[i];
            if (ratio > 0) {
                textColor += ((i < MAX_COUNT - 1 ? colorArray[i + 1] : 0) - colorArray[i]) * currentRatio;
            } else if (ratio < 0) {
                textColor += ((i > 0 ? colorArray[i - 1] : 0) - colorArray[i]) * currentRatio;
            }
            textPaint.setColor(getAlphaColor(textColor));
            float startX = centerX[i] - textWidth / 2;
            if (ratio > 0 && startX != -1) {
                startX += centerChangeX  * currentRatio;
            } else if (ratio < 0 && startX != -1) {
                startX -= centerChangeX * currentRatio;
            }
            float startY=startYArray[i];
            if (ratio > 0 && startX != -1) {
                startY += ((i < MAX_COUNT - 1 ? startYArray[i + 1] : cvHeight) - startYArray[i])  * currentRatio;
            } else if (ratio < 0 && startX != -1) {
                startY +=((i > 0 ? startYArray[i - 1] : cvHeight)- startYArray[i] ) * currentRatio;
            }
            canvas.drawText(texts[i], startX, startY, textPaint);
        }
    }

    /**
     * 设置透明度
     * @param alpha
     * @return
     */
    private int getAlphaColor(final int alpha) {
        // Shifts alpha into the top byte and masks textColor with it, keeping textColor's RGB;
        // alpha 128 on white gives 0x80FFFFFF.
        final long tempA = (alpha << 24) | 0x000000ffffffL;
        return (int)(textColor & tempA);
    }

}
