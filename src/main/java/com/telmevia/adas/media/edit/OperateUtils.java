package com.telmevia.adas.media.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Makes overlay items placed on an OperateView. quadrant is an OperateConstants corner, with
 * (x, y) the offset of the item's centre from that corner; any other quadrant centres the item.
 */
public class OperateUtils {
    private final Activity activity;

    public OperateUtils(Activity activity) {
        this.activity = activity;
    }

    public TextObject getTextObject(String text, OperateView operateView, int quadrant, int x, int y) {
        if (TextUtils.isEmpty(text) || operateView == null) {
            return null;
        }
        float[] at = place(operateView, quadrant, x, y);
        return new TextObject(text, at[0], at[1]);
    }

    public ImageObject getImageObject(Bitmap bitmap, OperateView operateView, int quadrant, int x, int y) {
        float[] at = place(operateView, quadrant, x, y);
        return new ImageObject(bitmap, at[0], at[1]);
    }

    private float[] place(OperateView view, int quadrant, int x, int y) {
        int w = view.getWidth();
        int h = view.getHeight();
        switch (quadrant) {
            case OperateConstants.LEFTTOP:
                return new float[] {x, y};
            case OperateConstants.RIGHTTOP:
                return new float[] {w - x, y};
            case OperateConstants.RIGHTBOTTOM:
                return new float[] {w - x, h - y};
            case OperateConstants.LEFTBOTTOM:
                return new float[] {x, h - y};
            default:
                return new float[] {w / 2f, h / 2f};
        }
    }
}
