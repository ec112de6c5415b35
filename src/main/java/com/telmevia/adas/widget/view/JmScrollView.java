/*
 * A ScrollView that passes every scroll-position change to a single listener, after the base class
 * has handled it. Without a listener set, it behaves as a plain ScrollView.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to one listener.
 */
public class JmScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public JmScrollView(Context context) {
        super(context);
    }

    public JmScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passes itself along, so one listener can serve several scroll views.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
