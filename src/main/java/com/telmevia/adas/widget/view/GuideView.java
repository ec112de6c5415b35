package com.telmevia.adas.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-time hint over the whole screen: the screen is shaded except for a hole around the target
 * view, and the custom view (the hint text) sits next to the hole. A tap on the shade calls the
 * click callback. Once showOnce() has been called for a target, show() no longer shows the guide
 * for that target view id.
 */
public class GuideView extends FrameLayout {

    /** Where the custom view sits relative to the hole. */
    public enum Direction {
        LEFT_BOTTOM
    }

    /** The shape of the hole. */
    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private static final String PREFS = "guide_view";

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.LEFT_BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    private int bgColor = 0xcc000000;
    private OnClickCallback onClickCallback;

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView();
                } else {
                    hide();
                }
            }
        });
    }

    private String shownKey() {
        return "shown_" + (targetView == null ? 0 : targetView.getId());
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Adds the guide over the activity's content, unless it is already showing or was shown once.
     */
    public void show() {
        if (getParent() != null || prefs().getBoolean(shownKey(), false)) {
            return;
        }
        if (customGuideView != null && customGuideView.getParent() == null) {
            addView(customGuideView, customGuideView.getLayoutParams() != null
                    ? customGuideView.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Records that this guide has been seen, so later show() calls skip it.
     */
    public void showOnce() {
        prefs().edit().putBoolean(shownKey(), true).apply();
    }

    /** The hole's centre x, centre y and radius in this view's coordinates. */
    private float[] hole() {
        targetView.getLocationInWindow(location);
        float cx = location[0] + targetView.getWidth() / 2f;
        float cy = location[1] + targetView.getHeight() / 2f;
        getLocationInWindow(location);
        float radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f
                + 8 * getResources().getDisplayMetrics().density;
        return new float[]{cx - location[0], cy - location[1], radius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (customGuideView == null || targetView == null) {
            return;
        }
        float[] hole = hole();
        int w = customGuideView.getMeasuredWidth();
        int h = customGuideView.getMeasuredHeight();
        // LEFT_BOTTOM: right edge at the hole's left side, top edge at the hole's bottom.
        int childRight = Math.max(w, (int) (hole[0] - hole[2]));
        int childTop = (int) (hole[1] + hole[2]);
        customGuideView.layout(childRight - w, childTop, childRight, childTop + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (targetView != null) {
            float[] hole = hole();
            canvas.drawCircle(hole[0], hole[1], hole[2], clearPaint);
        }
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            guideView.bgColor = bgColor;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
