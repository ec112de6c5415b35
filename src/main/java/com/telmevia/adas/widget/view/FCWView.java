/*
 * Draws a forward-collision overlay on top of a camera image: boxes around detected vehicles and,
 * for the first vehicle, a bubble showing its warning time in seconds. drawDistance is fed CarInfo
 * arrays, possibly from a worker thread, stores the first car's values in shared fields and
 * schedules a redraw. onDraw reads those same fields, so both methods are synchronized on the
 * view. Rectangle coordinates are treated as fractions of the view size and scaled by the current
 * width and height. The bubble colour is chosen from the globally configured warning level.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.telmevia.adas.Constants;
import com.telmevia.adas.R;
import com.telmevia.adas.bean.CarInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.utils.DensityUtils;

public class FCWView extends View {
	private Paint paint = null;
	private Paint mPaint1 = null;
	private Paint mPaint2 = null;
	private Paint mPaintRect2 = null;
	private float mDis = -1;
	private int mCarSize = 0;
	private int mBmpWidth,mBmpHeight;
	private Context mContext = null;
	/**
	 * These bitmaps are decoded while the instance is being built, before any constructor body
	 * runs, so init can already read the bubble's size.
	 */
	private Bitmap mGreen = BitmapFactory.decodeResource(getResources(),
			R.drawable.fcw_distance_green);
	private Bitmap mRed = BitmapFactory.decodeResource(getResources(),
			R.drawable.fcw_distance_red);
	private Bitmap mYellow = BitmapFactory.decodeResource(getResources(),
			R.drawable.fcw_distance_yellow);
	private Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.fcw_bubble);
	
	private DisplayMetrics dm;
	private CarInfo[] mCarInos;
	private float mSec,mX,mY;
	private int mFont1Width,mFont2Width;
	private OnFCWSecondChanged secondChanged;
	private int speed;
	
	public FCWView(Context context) {
		super(context);
		init(context);
	}
	public FCWView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public FCWView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void setSecondChanged(OnFCWSecondChanged secondChanged) {
		this.secondChanged = secondChanged;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	private int level = 1;
	public void setWarningLevel(int level){
		this.level = level;
	}
	private void init(Context ctx) {
		// Guarded by the paint being null so the setup runs once, even though each constructor
		// calls it.
		if (mPaint1 == null) {
			mSec = mX = mY = 0;
			mContext = ctx;
			mBmpWidth = bubble.getWidth();
			mBmpHeight = bubble.getHeight();
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			
			mPaint1 = new Paint();
			mPaint1.setStyle(Style.FILL);
			mPaint1.setAntiAlias(true);
			mPaint1.setColor(Color.WHITE);
			mPaint1.setTextSize(DensityUtils.sp2px(ctx, 28f));
			mPaint2 = new Paint();
			mPaint2.setStyle(Style.FILL);
			mPaint2.setAntiAlias(true);
			mPaint2.setColor(Color.WHITE);
			mPaint2.setTextSize(DensityUtils.sp2px(ctx, 18f));
			
			paint = new Paint(); 
			paint.setAntiAlias(true); 
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(5);
			
			mPaintRect2 = new Paint();
			mPaintRect2.setStyle(Style.FILL);
			mPaintRect2.setAntiAlias(true);
			mPaintRect2.setStrokeWidth(6);
			mPaintRect2.setARGB(50, 254, 254, 254);
			
			// Starting width estimates for the number text and the "s" unit; onDraw measures the
			// number again each frame, while the unit width stays as set here.
			mFont1Width = (int) mPaint1.measureText("0.0");
			mFont2Width = (int) mPaint2.measureText("s");
		}
	}
	public interface OnFCWSecondChanged{
		void onSecondChanged(float second);
	}
	/**
	 * Only carInfos[0] drives the bubble; length is trusted as the count, and any length above
	 * zero requires element 0 to exist.
	 */
	public synchronized void drawDistance(CarInfo[] carInfos, int length) {
		mCarSize = length;
		if (mCarSize > 0) {
			mDis = carInfos[0].getDist();
			mSec = carInfos[0].getWarn_time();
			// mX, the bubble's horizontal centre, is recomputed only when there is a speed and a
			// positive distance; otherwise it keeps its earlier value.
			if(speed>0 && mDis>0) mX = carInfos[0].getRect()[0]+(carInfos[0].getRect()[2]-carInfos[0].getRect()[0])/2;
			else if(mDis>0){
				// Without speed, a time above 10 becomes 10, so onDraw draws nothing at all; any
				// other time becomes the marker 10000, which onDraw turns into 0, so the boxes are
				// drawn but the bubble is not.
				if(mSec>10) mSec = 10;
				else mSec = 10000;
			}
			float sec = carInfos[0].getWarn_time();
			if((sec>0 && sec<10) || mSec==sec){
			}
			mY = carInfos[0].getRect()[1];
			mCarInos = carInfos;
		} else {
			mY = mX = mSec = 0;
			mCarInos = null;
		}
		// postInvalidate is used because this may run off the UI thread.
		postInvalidate();
	}

	@SuppressLint("NewApi")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(speed<10){
			int top = getHeight()/2;
			int left = (getWidth()-300)/2;
		}
		// Times below 0.1 are raised to 0.1, which is still under the 0.2 bubble threshold, so
		// only the boxes are drawn in that case.
		if(mSec<0.1f) mSec = 0.1f;
		else if(mSec==10000) mSec = 0;
		
		int pointLeft = (int) (mX*getWidth());
		int pointRight = (int) (mY*getHeight());
		int left = pointLeft-mBmpWidth/2;
		int top = pointRight-mBmpHeight;// 微调
		// Keeps the bubble, which sits above the car's top edge, from being pushed off the top of
		// the view.
		if(top<5) top = 5;
		
		if(mSec<10){
			if(mX!=0 && mY!=0 && mSec>0.2){
				canvas.drawBitmap(bubble, left,top, mPaint1);
				// Red when the time is at or below the threshold for the configured warning level,
				// yellow up to the yellow limit, cyan otherwise; both text paints share the
				// colour, so the corner brackets below use it as well.
				if(mSec<=Constants.FCW_WARNING_LEVEL_SECS[GloableConfig.getInstance().getWarningLevel()]){
					mPaint1.setColor(Color.RED);
					mPaint2.setColor(Color.RED);
				}else if(mSec<=Constants.FREQUENCY_YELLOW){
					mPaint1.setColor(Color.YELLOW);
					mPaint2.setColor(Color.YELLOW);
				}else{
					mPaint1.setColor(Color.CYAN);
					mPaint2.setColor(Color.CYAN);
				}
				String sec = String.format("%.1f", mSec);
				mFont1Width = (int) mPaint1.measureText(sec);
				// The number is centred horizontally in the bubble, with its baseline set the
				// unit's width below the bubble's middle.
				canvas.drawText(sec, left+(mBmpWidth-mFont1Width)/2, top +mBmpHeight/2+ mFont2Width, mPaint1);
				canvas.drawText("s", left+(mBmpWidth-mFont1Width-mFont2Width)/2 + mFont1Width/2, top +bubble.getHeight()- mFont2Width*2, mPaint2);
			}
		

			try {
				if (mCarInos != null && mCarInos.length > 0) {
					for (CarInfo carInfo : mCarInos) {
						float Lx1 = carInfo.getRect()[0]*getWidth();
						float Ly1 = carInfo.getRect()[1]*getHeight();
						float Rx1 = carInfo.getRect()[2]*getWidth();
						float Ry1 = Ly1;
						float Lx2 = Lx1;
						float Ly2 = carInfo.getRect()[3]*getHeight();
						float Rx2 = Rx1;
						float Ry2 = Ly2;
						
						float yOffset = Rx1 - Lx1;
						// The bracket arm length is a quarter of the box width; for a box 200 px
						// wide, each corner gets two 50 px strokes.
						float xOffset = yOffset / 4;

						// A faint fill, mostly transparent white, inset 2 px inside the box edges.
						canvas.drawRect(Lx1+2, Ly1+2, Rx1-2, Ry2-2, mPaintRect2);
						
						mPaint2.setStrokeWidth(5);
						canvas.drawLine(Lx1, Ly1, Lx1 + xOffset, Ly1, mPaint2);
						canvas.drawLine(Lx1, Ly1, Lx1, Ly1 + xOffset, mPaint2);

						canvas.drawLine(Lx2, Ly2, Lx2, Ly2 - xOffset, mPaint2);
						canvas.drawLine(Lx2, Ly2, Lx2 + xOffset, Ly2, mPaint2);

						canvas.drawLine(Rx1, Ry1, Rx1 - xOffset, Ry1, mPaint2);
						canvas.drawLine(Rx1, Ry1, Rx1, Ry1 + xOffset, mPaint2);

						canvas.drawLine(Rx2, Ry2, Rx2, Ry2 - xOffset, mPaint2);
						canvas.drawLine(Rx2, Ry2, Rx2 - xOffset, Ry2, mPaint2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
