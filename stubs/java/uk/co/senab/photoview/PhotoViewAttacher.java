// Stand-in for PhotoView's attacher (uk.co.senab.photoview.PhotoViewAttacher): the served
// PhotoView 1.2.4 lacks OnPhotoTapListener.onOutsidePhotoTap, which the code overrides. Only the
// tap listener.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** A tap on the photo, at x and y as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);

        /** A tap on the view outside the photo. */
        void onOutsidePhotoTap();
    }
}
