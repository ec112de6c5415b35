// Stand-in for PhotoView (uk.co.senab.photoview.PhotoView): the served 1.2.4 lacks
// OnPhotoTapListener.onOutsidePhotoTap, which the code overrides. Plain: an ImageView without zoom
// that reports taps to its OnPhotoTapListener, inside or outside the shown photo.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Unlike the library's PhotoView, this view offers no zooming; with a listener set, each finger
 * lift reports a tap on the drawn image as fractions of its size, or else an outside tap.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photoTapListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable d = getDrawable();
            RectF rect = new RectF();
            if (d != null) {
                rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                getImageMatrix().mapRect(rect);
                rect.offset(getPaddingLeft(), getPaddingTop());
            }
            if (rect.contains(event.getX(), event.getY())) {
                photoTapListener.onPhotoTap(this, (event.getX() - rect.left) / rect.width(),
                        (event.getY() - rect.top) / rect.height());
            } else {
                photoTapListener.onOutsidePhotoTap();
            }
            return true;
        }
        return super.onTouchEvent(event) || photoTapListener != null;
    }
}
