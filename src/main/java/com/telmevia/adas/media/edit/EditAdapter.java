package com.telmevia.adas.media.edit;

import android.content.Context;

import java.util.List;

/**
 * The text and sticker grid of the video edit screen.
 */
public class EditAdapter extends EditItemAdapter {
    public EditAdapter(Context context, List<DefaultDataEntity> list) {
        super(context, list, false);
    }
}
