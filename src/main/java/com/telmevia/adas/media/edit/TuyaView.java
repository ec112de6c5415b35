package com.telmevia.adas.media.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawing layer under the text and sticker overlay (R.id.tv_video); it draws nothing itself, so
 * the overlay snapshot stays transparent where nothing was added.
 */
public class TuyaView extends View {
    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
