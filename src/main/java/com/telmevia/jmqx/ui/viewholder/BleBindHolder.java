/*
 * Shows a four-page guide in a ViewPager with a dot indicator, where paging is driven only by
 * code: touches on the pager are swallowed, and each setCurrentCount call moves one page ahead or,
 * from the last step, shows a success toast and finishes the activity. show makes the container
 * visible and binds a fresh adapter, while dismiss logs a Umeng analytics event and hides it. A
 * private Handler can step through the pages on a two-second timer.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.CursorView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.viewholder.base.BaseHolder;
import com.umeng.analytics.MobclickAgent;

public class BleBindHolder extends BaseHolder{

    /**
     * Each message calls setCurrentCount with i = 0, 1, 2, 3 in turn, 2000 ms apart, and
     * rescheduling stops at i == 4. Since setCurrentCount(3) already finishes the activity, the
     * fourth step ends the guide.
     */
    private Handler testHandler = new Handler() {
        private int i = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (i == 4) {
                testHandler.removeMessages(0);
            } else {
                setCurrentCount(i);
                i ++;
                testHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };
    private View baseView;
    private ViewPager viewPager;
    private CursorView cursorView;//小圆点
    /**
     * Last step passed to setCurrentCount; the pager then shows page currentCount + 1.
     */
    private int currentCount = 0;//用来控制viewPaget滑动的
    private int[] viewIds = {R.layout.layout_ble_bind_page_1,R.layout.layout_ble_bind_page_2,R.layout.layout_ble_bind_page_3,R.layout.layout_ble_bind_page_4};

    public BleBindHolder(Activity activity){
        super(activity);
        baseView = loadView(R.id.rl_viewpager);
        viewPager = loadView(R.id.ble_view_pager);
        cursorView = loadView(R.id.ble_cursor_view);
        // One dot per page layout.
        cursorView.setCursorCount(viewIds.length);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager.setVisibility(View.VISIBLE);

        // A new adapter on every call, so each show inflates the four pages again.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnTouchListener(new View.OnTouchListener() {//拦截触摸事件，让viewpager不可滑动
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records a Umeng analytics event on every page change, then moves the dot to the
                // new page.
                MobclickAgent.onEvent(mActivity,"JZDSwap");
                cursorView.setPosition(position);
            }
        });
    }

    public void show(){
        if (baseView.getVisibility() != View.VISIBLE) {
            baseView.setVisibility(View.VISIBLE);
        }
        initViewPager();
    }

    public boolean isShow(){
        return baseView.getVisibility() == View.VISIBLE;
    }

    public void dismiss(){
        MobclickAgent.onEvent(mActivity,"JZDHardBack");
        if (baseView.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the layout space, and isShow returns false afterwards.
            baseView.setVisibility(View.INVISIBLE);
        }
    }

    public int getCurrentCount() {
        return currentCount;
    }

    /**
     * Example: count 0 moves to page 1 with animation, while count 3 equals viewIds.length - 1, so
     * the guide ends with a toast and the activity finishes. The page change is posted with
     * runOnUiThread, so this can be called off the UI thread.
     */
    public void setCurrentCount(int count) {
        Log.e("blehold","count="+count);
        this.currentCount = count;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentCount < viewIds.length - 1) {
                    viewPager.setCurrentItem(currentCount + 1, true);
                }else {
                    Toolkits.showToast(mActivity,mActivity.getString(R.string.set_bind_sensor_ok));
                    mActivity.finish();
                }
            }
        });

    }

    /**
     * Inflates every page up front and hands out the same View objects, so isViewFromObject can
     * compare by identity and destroyItem removes exactly the view that instantiateItem added.
     */
    private class MyAdapter extends PagerAdapter {
        private View[] views;

        public MyAdapter() {
            views = new View[viewIds.length];
            for (int i = 0;i < viewIds.length;i ++) {
                // Inflated with no parent; the pager attaches each view in instantiateItem.
                View view = mActivity.getLayoutInflater().inflate(viewIds[i],null);
                views[i] = view;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position]);
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
