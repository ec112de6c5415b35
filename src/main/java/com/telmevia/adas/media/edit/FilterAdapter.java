package com.telmevia.adas.media.edit;

import android.content.Context;

import java.util.List;

/**
 * The filter grid of the video edit screen.
 */
public class FilterAdapter extends EditItemAdapter {
    public FilterAdapter(Context context, List<DefaultDataEntity> list) {
        super(context, list, true);
    }
}
