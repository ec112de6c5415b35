package com.telmevia.adas.media.edit;

import android.content.Context;

import java.util.List;

/**
 * The music grid of the video edit screen.
 */
public class MusicAdapter extends EditItemAdapter {
    public MusicAdapter(Context context, List<DefaultDataEntity> list) {
        super(context, list, true);
    }
}
