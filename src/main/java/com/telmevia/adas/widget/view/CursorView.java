/*
 * Builds a row of page-indicator dots, with one selected dot and the rest normal. Both setters
 * store their value and call invalidate(), which is overridden to rebuild every child before the
 * normal redraw.
 */
package com.telmevia.adas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmevia.adas.R;
import com.telmevia.adas.utils.DensityUtils;

public class CursorView extends LinearLayout {
    private int cursorCount;
    private int position;

    public CursorView(Context context) {
        super(context);
    }

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * All children are replaced, each with 2 dp side margins. A count of 0 leaves the row empty,
     * and a position outside 0..count-1 marks no dot as selected.
     */
    private void initCursorItems() {
        removeAllViews();
        for (int i = 0; i < cursorCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 2);
            layoutParams.rightMargin = DensityUtils.dp2px(getContext(),2);
            if (i == position) {
                imageView.setBackgroundResource(R.drawable.icon_ble_pager_cursor_select);
            } else {
                imageView.setBackgroundResource(R.drawable.icon_ble_pager_cursor_normal);
            }
            addView(imageView, layoutParams);
        }
    }

    /**
     * Every invalidate call rebuilds the row, including calls that do not come from the setters.
     */
    @Override
    public void invalidate() {
        initCursorItems();
        super.invalidate();
    }

    public void setCursorCount(int cursorCount) {
        this.cursorCount = cursorCount;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }
}
