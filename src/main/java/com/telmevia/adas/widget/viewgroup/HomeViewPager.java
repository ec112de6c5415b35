/*
 * Shows one page at a time and turns pages like a wheel. Each page rotates about a point below the
 * view: the current page turns away while its neighbour turns in as a scroll ratio between -1 and
 * 1 changes. setScrollRatio clamps the ratio and applies the matching rotations at once, and
 * stopScroll posts to a handler that animates the ratio to -1, 0 or 1 over 200 ms. When a turn
 * completes, the position advances with wrap-around, the linked HomeTabLayout is updated through
 * changeText, a set listener gets onSelect, and the other pages are hidden. openFrom and closeFrom
 * carry the angles last applied to the two moving pages between calls.
 */
package com.telmevia.adas.widget.viewgroup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPager extends FrameLayout {
    private static final String TAG = HomeViewPager.class.getSimpleName();
    /**
     * Pages in order. Only children added through the one-argument addView are listed, and all
     * position arithmetic uses this list.
     */
    private List<View> views = new ArrayList<View>();
    private float ratio = 0;
    /**
     * Angles last applied to the current page (close) and to its neighbour (open); playAnimatorSet
     * copies each target here after starting.
     */
    private float closeFrom = 0, closeTo = 0;
    private float openFrom = 0, openTo = 0;
    public ValueAnimator valueAnimator;
    private View cView, nextView;
    private boolean isStopScroll, isFirstStart;
    private int currentPosition = 0;
    float[] centerPoint = null;
    private AnimatorSet animatorSet;
    private ViewPagerListener viewPagerListener;
    private static long BACK_DURATION = 200;

    /**
     * 对外通知回调接口
     */
    public interface ViewPagerListener {
        /** 选择位置 **/
        public void onSelect(int position);
    }

    /**
     * Snaps a ratio strictly between rest values to 1 or -1 when its magnitude is above 0.5, and
     * to 0 otherwise. It does this frame by frame through setScrollRatio with fromOut false, so it
     * does not cancel its own animator. At rest it reapplies the ratio once, which runs the stop
     * handling in startRatioAnimator.
     */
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
                setScrollRatio(ratio,false);
            }
        }
    };
    /** 联动的标题控件 **/
    private HomeTabLayout tgp;

    public HomeViewPager(Context context) {
        super(context);
        initView();
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        views.clear();
        isStopScroll = false;
        isFirstStart = true;
    }

    @Override
    public void addView(View child) {
        // The two-argument addView used here does not come back through this override, so each
        // child is listed once; pages fill the frame.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(child, lp);
        views.add(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // The pivot is set on each measure until the first start, which runs once and only with at
        // least two pages. The pivot sits half a height below the
        // bottom edge, using integer maths (height 801 gives 1201), so rotation swings pages like
        // a wheel. All pages jump to -180, then the current one returns to 0, with zero duration.
        if (isFirstStart) {
            centerPoint = new float[] { width / 2f, height * 3 / 2 };
            if (views.size() > 1) {
                measureChildren(widthMeasureSpec, heightMeasureSpec);
                List<Animator> animators = new ArrayList<Animator>();
                for (int i = 0; i < views.size(); i++) {
                    animators.add(getScrollAnim(views.get(i), 0, -180));
                }
                animators.add(getScrollAnim(views.get(currentPosition), -180, 0));
                playAnimatorSet(animators, 0);
                isFirstStart = false;
            }
        }
    }

    /**
     * 根据旋转角度获取ViewPager动画
     *
     * @param view 渐变动画的view
     * @param from 渐变动画的起始角度
     * @param to   渐变动画的终点角度
     * @return ObjectAnimator
     */
    private Animator getScrollAnim(View view, float from, float to) {
        // Returns null for a missing view. Setting the pivot here makes every animated page turn
        // about the shared point below the view.
        ObjectAnimator animator = null;
        if (view == null) {
            return animator;
        }
        animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        view.setPivotX(centerPoint[0]);
        view.setPivotY(centerPoint[1]);
        return animator;
    }

    /**
     * 设置pager比例，-1<=ratio<=1
     */
    public void setScrollRatio(final float ratio) {
        setScrollRatio(ratio, true);
    }

    /**
     * 设置移动比例ratio范围为-1到1并且渐变到相应的位置
     *
     * @param ratio   移动的比例
     * @param fromOut 是否外部调用
     */
    private void setScrollRatio(final float ratio, final boolean fromOut) {
        // An outside call takes over from a running snap animation; the queued snap message is
        // dropped either way.
        if (fromOut && valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        backHandler.removeMessages(0);
        if (ratio >= 1) {
            this.ratio = 1;
        } else if (ratio <= -1) {
            this.ratio = -1;
        } else {
            this.ratio = ratio;
        }
        startRatioAnimator();
    }

    /**
     * 根据比例开始渐变动画
     */
    private synchronized void startRatioAnimator() {
        final float absRatio = Math.abs(ratio);
        cView = views.get(currentPosition);
        // A negative ratio turns toward the next page and a positive one toward the previous page,
        // both wrapping. At -0.25 the current page goes to -45 degrees and the next to 135; at -1
        // they reach -180 and 0. With ratio 0, nextView keeps its last value and both pages turn
        // back to rest.
        if (ratio < 0) {
            nextView = (currentPosition == views.size() - 1 ? views.get(0) : views.get(currentPosition + 1));
            closeTo = -180 * absRatio;
            openTo = (1 - absRatio) * 180;
        } else if (ratio > 0) {
            nextView = (currentPosition == 0 ? views.get(views.size() - 1) : views.get(currentPosition - 1));
            closeTo = 180 * absRatio;
            openTo = (1 - absRatio) * -180;
        } else {
            closeTo = 0;
            openTo = (openFrom < 0 || closeFrom > 0) ? -180 : 180;
        }
        // Pages are made visible only while the ratio is non-zero; both animators start from the
        // angles last applied.
        if (cView != null && nextView != null) {
            if (ratio != 0) {
                if (cView.getVisibility() != View.VISIBLE) {
                    cView.setVisibility(View.VISIBLE);
                }
                if (nextView.getVisibility() != View.VISIBLE) {
                    nextView.setVisibility(View.VISIBLE);
                }
            }
            List<Animator> animators = new ArrayList<Animator>();
            animators.add(getScrollAnim(nextView, openFrom, openTo));
            animators.add(getScrollAnim(cView, closeFrom, closeTo));
            playAnimatorSet(animators, 0);
        }
        // During a snap, intermediate frames do nothing here. At 1 or -1, changePositionByRadio
        // moves the position and resets the ratio to 0, so the check below passes. Then, if a
        // listener is set, it is told and the other pages are hidden. A snap back to 0 reports the
        // unchanged position.
        if (isStopScroll) {
            changePositionByRadio();
            if ((Math.abs(ratio) == 1 || Math.abs(ratio) == 0) && viewPagerListener != null) {
                viewPagerListener.onSelect(currentPosition);
                dismissViews();
                isStopScroll = false;
            }
        }
    }

    /**
     * 隐藏非当前选项显示内容
     */
    private void dismissViews() {
        for (int i = 0; i < views.size(); i++) {
            if (i != currentPosition) {
                views.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 执行渐变动画
     */
    private void playAnimatorSet(List<Animator> animators, long duration) {
        // Any running set is cancelled first. Every call in this class passes duration 0, so
        // rotations land at once and the smooth motion comes from per-frame ratio updates. The
        // targets become the next start angles.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.start();
        openFrom = openTo;
        closeFrom = closeTo;
    }

    /**
     * 停止滚动，并且根据当前的比例渐变到相应的view
     */
    public void stopScroll() {
        isStopScroll = true;
        backHandler.sendEmptyMessage(0);
    }

    /**
     * 重置参数
     */
    private void resetParams() {
        cView = null;
        nextView = null;
        ratio = 0;
        isStopScroll = false;
    }

    /**
     * 滚动结束后校准位置
     */
    private void changePositionByRadio() {
        // Only a full turn changes position: -1 moves to the next page and 1 to the previous,
        // wrapping at both ends. With four pages, position 3 turned by -1 becomes 0.
        if (Math.abs(ratio) == 1) {
            if (ratio < -0.5) {// 左滑
                currentPosition++;
            } else if (ratio > 0.5) {// 右滑
                currentPosition--;
            }
            if (currentPosition == views.size()) {
                currentPosition = 0;
            }
            if (currentPosition == -1) {
                currentPosition = views.size() - 1;
            }
            if (tgp != null) {
                tgp.changeText(currentPosition);
            }
            resetParams();
        }
    }

    /**
     * Only the new current page is turned back to rest; other page rotations are left as they are.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        dismissViews();
        showCurrentView();
        invalidate();
    }

    /**
     * Jumps to the following page without rotation, wrapping to 0 after the last.
     */
    public void nextPage() {
        currentPosition++;
        if (currentPosition == views.size()) {
            currentPosition = 0;
        }
        dismissViews();
        showCurrentView();
        invalidate();
    }

    private void showCurrentView() {
        // Out-of-range positions are ignored.
        if (currentPosition >= 0 && currentPosition < views.size()) {
            View view = views.get(currentPosition);
            view.setRotation(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setViewPagerListener(ViewPagerListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }

    public void setTgp(HomeTabLayout  tgp) {
        this.tgp = tgp;
    }

}
