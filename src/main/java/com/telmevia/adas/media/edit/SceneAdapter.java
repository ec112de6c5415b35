package com.telmevia.adas.media.edit;

import android.content.Context;

import java.util.List;

/**
 * The scene grid of the video edit screen.
 */
public class SceneAdapter extends EditItemAdapter {
    public SceneAdapter(Context context, List<DefaultDataEntity> list) {
        super(context, list, true);
    }
}
