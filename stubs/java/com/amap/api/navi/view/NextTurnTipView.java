/*
 * Stand-in for AMap's NextTurnTipView (com.amap.api.navi.view), which no registry here serves: the
 * icon of the next manoeuvre. A plain View here; it keeps the custom icons it is given.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class NextTurnTipView extends View {
    private Resources iconResources;
    private int[] iconTypes;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextTurnTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** iconTypes holds one drawable id per AMap icon type. */
    public void setCustomIconTypes(Resources resources, int[] iconTypes) {
        this.iconResources = resources;
        this.iconTypes = iconTypes;
    }
}
