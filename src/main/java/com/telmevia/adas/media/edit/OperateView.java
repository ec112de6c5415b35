/*
 * Keeps the overlay items in imgLists, drawn in list order so later items sit on top, and routes
 * touches through them: ACTION_DOWN picks the topmost hit and makes it the only selected item,
 * ACTION_MOVE drags it once past the touch slop, and ACTION_UP reports an unmoved tap on a text
 * item. addItem, setPicScale and save change selection or scale and then redraw.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay editor over the video preview: draws its background snapshot and the added text and
 * sticker items. A drag moves the touched item; a tap on a text item reports it to the listener.
 */
public class OperateView extends View {
    /**
     * Drawing order and hit-test order both follow this list, so its last element is the top item.
     */
    public List<ImageObject> imgLists = new ArrayList<ImageObject>();
    private final Bitmap background;
    private boolean multiAdd;
    private MyListener listener;
    /**
     * Drag state of the current gesture; touched stays null when the down landed on no item.
     */
    private ImageObject touched;
    private float lastX;
    private float lastY;
    private boolean moved;

    public OperateView(Context context, Bitmap background) {
        super(context);
        this.background = background;
    }

    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(MyListener listener) {
        this.listener = listener;
    }

    /** Adds the item and makes it the selected one; without multi-add it replaces the others. */
    public void addItem(ImageObject item) {
        if (item == null) {
            return;
        }
        if (!multiAdd) {
            imgLists.clear();
        }
        for (ImageObject each : imgLists) {
            each.selected = false;
        }
        item.selected = true;
        imgLists.add(item);
        invalidate();
    }

    /** Scales the selected item. */
    public void setPicScale(float scale) {
        // Only the item selected by addItem or by the last touch is scaled; with none selected,
        // after save or a down on empty space, nothing changes but the view still redraws.
        for (ImageObject each : imgLists) {
            if (each.selected) {
                each.scale = scale;
            }
        }
        invalidate();
    }

    /** Ends editing: no item stays selected, so a snapshot shows the items without frames. */
    public void save() {
        for (ImageObject each : imgLists) {
            each.selected = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        for (ImageObject each : imgLists) {
            each.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // Searched from the end so that, where items overlap, the one drawn last and thus
                // visible on top wins.
                for (int i = imgLists.size() - 1; i >= 0; i--) {
                    if (imgLists.get(i).contains(x, y)) {
                        touched = imgLists.get(i);
                        break;
                    }
                }
                // A down on empty space leaves touched null, which clears every selection.
                for (ImageObject each : imgLists) {
                    each.selected = each == touched;
                }
                lastX = x;
                lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // moved latches: once the finger leaves the slop square the gesture stays a
                    // drag. Until then lastX and lastY stay at the down point, so the first
                    // applied step includes the distance covered inside the slop; with slop 8, a
                    // move of 10 px moves the item 10 px at once.
                    moved |= Math.abs(x - lastX) > slop || Math.abs(y - lastY) > slop;
                    if (moved) {
                        touched.moveBy(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap means a down and up on a text item without leaving the slop; stickers get
                // no callback.
                if (!moved && touched instanceof TextObject && listener != null) {
                    listener.onClick((TextObject) touched);
                }
                touched = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface MyListener {
        void onClick(TextObject operateText);
    }
}
