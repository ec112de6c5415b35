/*
 * Draws a time-gap bubble, showing seconds to one decimal, over a tracked target, with optional
 * corner brackets around it. drawDistance stores a normalized anchor point, a box size and the
 * seconds, then posts a redraw. onDraw clears the view for values of zero or less, hides the
 * bubble at 10 or more, and otherwise colors the text against warning thresholds. Both methods are
 * synchronized on the view, so a store and a draw never interleave.
 */
package com.telmevia.adas.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.telmevia.adas.Constants;
import com.telmevia.adas.R;
import com.telmevia.adas.config.GloableConfig;

public class FCWDistance extends View {
	private Paint paint = null;
	private Paint mPaint1 = null;
	private Paint mPaint2 = null;
	private Context mContext = null;
	private float mX;
	private float mY;
	private float mSec;
	private int mW;
	private int mH;
	private int mBmpWidth;
	private int mBmpHeight;
	private int mFont1Width;
	private int mFont2Width;
	
	/**
	 * Each instance decodes its own bitmaps when its fields are initialized.
	 */
	private Bitmap mGreen = BitmapFactory.decodeResource(getResources(), R.drawable.fcw_distance_green);
	private Bitmap mRed = BitmapFactory.decodeResource(getResources(), R.drawable.fcw_distance_red);
	private Bitmap mYellow = BitmapFactory.decodeResource(getResources(), R.drawable.fcw_distance_yellow);
	private Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.fcw_bubble);

	private int level = 1;
	private boolean needRect = false;
	
	public interface OnFCWSecondChanged {
		public void onSecondChanged(float second);
	}
	
	private OnFCWSecondChanged secondChanged;
	
	public void setSecondChanged(OnFCWSecondChanged secondChanged) {
		this.secondChanged = secondChanged;
	}

	public FCWDistance(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FCWDistance(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FCWDistance(Context context) {
		super(context);
		init(context);
	}

	public void setNeedRect(boolean needRect) {
		this.needRect = needRect;
	}
	private int speed;
	
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setWarningLevel(int level) {
		this.level = level;
	}
	
	private DisplayMetrics dm;
	private void init(Context ctx) {
		// The null check lets init run its setup only once per instance.
		if(mPaint1 == null) {
			mSec = 0;
			mX = 0;
			mY = 0;
			mContext = ctx;

			mBmpWidth = bubble.getWidth();
			mBmpHeight = bubble.getHeight();
			
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			
			mPaint1 = new Paint();  
			mPaint1.setStyle(Style.FILL);  
			mPaint1.setAntiAlias(true);
			mPaint1.setColor(Color.WHITE);
			// Text sizes scale with screen width in integer arithmetic: a width of 1080 gives 60
			// px here and 27 px below.
			mPaint1.setTextSize(dm.widthPixels * 18 / 320);
			mPaint2 = new Paint();  
			mPaint2.setStyle(Style.FILL);  
			mPaint2.setAntiAlias(true);
			mPaint2.setColor(Color.WHITE);
			mPaint2.setTextSize(dm.widthPixels * 8 / 320);
			
			paint = new Paint();  
			paint.setAntiAlias(true);  
			paint.setColor(Color.GREEN);
		    paint.setStyle(Paint.Style.FILL);

		    paint.setStrokeWidth(5);
		    mFont1Width = (int) mPaint1.measureText("0.0");
		    mFont2Width = (int) mPaint2.measureText("s");
		}
	}
	
	/**
	 * postInvalidate lets this be called off the UI thread. Ordinary values always redraw, but
	 * repeating the same value of 0 or less, or of 10 or more, is ignored.
	 */
	public synchronized void drawDistance(float x, float y, int w, int h, float sec) {
		boolean isSpecial = (sec <= 0 || sec >= 10);
		if(!isSpecial || mSec != sec) {
			mW = w;
			mH = h;
			mX = x;
			mY = y;
			mSec = sec;
			postInvalidate();
		}
	}
	
	@SuppressLint("NewApi")
    @Override  
	protected synchronized void onDraw(Canvas canvas) {  
		super.onDraw(canvas);
		
		int rx = 0;
		int ry = 0;
		if(speed < 10) {
			int h = getHeight();
			int w = getWidth();
			rx = (w - 300) / 2;
			ry = h/2;
		}

		// For no gap, the canvas is cleared to transparent and nothing else is drawn.
		if(mSec <= 0) {
			try {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			} catch (Exception e) {
				
			}
			
			return;
		} 
		
		// Values between 0 and 0.1 display as 0.1. The clamped value is written back to mSec, so
		// the next drawDistance comparison sees it.
		if(mSec < 0.1f)		// 最小显示 0.1s
			mSec = 0.1f;
		else if(mSec == 10000)
			mSec = 0.0f;
		
		// mX and mY are fractions of the view size: 0.5 on a 1000 px width gives x = 500.
		int x = (int)(getWidth() * mX);
		int y = (int)(getHeight() * mY);
		
		// The bubble is centered on x with its bottom at y, and its top is kept at least 5 px from
		// the view edge.
		int left = x - mBmpWidth/2;
		int top = y - mBmpHeight;
		if(top < 5)
			top = 5;

		if(mSec >= 10) {
			return;
		} else 
			canvas.drawBitmap(bubble, left, top, mPaint1);
		
		// Gaps under the threshold for the configured warning level show red, gaps under
		// FREQUENCY_YELLOW show yellow, and all others show cyan; the paint colors persist into
		// the bracket drawing.
		if(mSec < Constants.FCW_WARNING_LEVEL_SECS[GloableConfig.getInstance().getWarningLevel()]) {
			mPaint1.setColor(Color.RED);
			mPaint2.setColor(Color.RED);
		} else if(mSec < Constants.FREQUENCY_YELLOW) {
			mPaint1.setColor(Color.YELLOW);
			mPaint2.setColor(Color.YELLOW);
		} else {
			mPaint1.setColor(Color.CYAN);
			mPaint2.setColor(Color.CYAN);
		}
		
		String str = String.format("%.1f", mSec);
		mFont1Width = (int) mPaint1.measureText(str);
		// The number is centered in the bubble by its measured width, and its baseline sits below
		// mid-height by the width of "s".
		canvas.drawText(str, (mBmpWidth - mFont1Width)/2 + left, mBmpHeight/2 + top + mFont2Width , mPaint1);
		canvas.drawText("s", (mBmpWidth - mFont1Width-mFont2Width)/2 + left + mFont1Width/2, bubble.getHeight() + top - mFont2Width*2 , mPaint2);

		// The brackets outline an mW by mH box centered on x, with its top edge at y.
		if(needRect) {
			float Lx1 = x-mW/2;
			float Ly1 = y;
			float Rx1 = x+mW/2;
			float Ry1 = y;
			float Lx2 = Lx1;
			float Ly2 = y+mH;
			float Rx2 = Rx1;
			float Ry2 = Ly2;
			float cross;
			// Each bracket arm is a quarter of the shorter side, using integer division: 200 by
			// 120 gives 30.
			if(mW>mH) {
				cross = mH/4;
			} else
				cross = mW/4;
			
			canvas.drawLine(Lx1, Ly1, Lx1+cross, Ly1, mPaint2);
			canvas.drawLine(Lx1, Ly1, Lx1, Ly1+cross, mPaint2);
			
			canvas.drawLine(Lx2, Ly2, Lx2, Ly2-cross, mPaint2);
			canvas.drawLine(Lx2, Ly2, Lx2+cross, Ly2, mPaint2);
			
			canvas.drawLine(Rx1, Ry1, Rx1-cross, Ry1, mPaint2);
			canvas.drawLine(Rx1, Ry1, Rx1, Ry1+cross, mPaint2);
			
			canvas.drawLine(Rx2, Ry2, Rx2, Ry2-cross, mPaint2);
			canvas.drawLine(Rx2, Ry2, Rx2-cross, Ry2, mPaint2);
		}
    }  
}
