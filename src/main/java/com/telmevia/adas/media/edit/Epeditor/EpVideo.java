package com.telmevia.adas.media.edit.Epeditor;

import java.util.ArrayList;
import java.util.List;

/**
 * A video to edit and the pictures to draw over it, in order.
 */
public class EpVideo {
    final String videoPath;
    final List<EpDraw> draws = new ArrayList<EpDraw>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}
