/*
 * Static entry points that open a ShareListDialog for one or more pictures or a single video. The
 * most recent dialog is kept in a static field. Each dialog is sized to the display width minus
 * 120 dp, with height wrapping its content.
 */
package com.telmevia.jmqx.manager;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.telmevia.adas.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemShareManager {

    private static ShareListDialog dialog = null;

    /**
     * 图片分享
     */
    public static void sharePicture(Activity activity, String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        // A single picture is wrapped in a one-element list and goes through the same
        // multi-picture path.
        sharePictures(activity, paths);
    }

    /**
     * 图片分享
     */
    public static void sharePictures(Context context, List<String> picPaths) {
        // Unlike shareVideo, this does not dismiss a dialog that is already showing before
        // replacing the field.
        dialog = new ShareListDialog(context, 0, picPaths);
        dialog.show();
        // Example: on a 1080 px wide display at density 3, 120 dp is 360 px, so the dialog is 720
        // px wide.
        dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()
                - DensityUtils.dp2px(context, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 视频分享
     */
    public static void shareVideo(Context context, String path) {
        // Any dialog still showing is dismissed first, so only one video dialog is visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        List<String> paths = new ArrayList<>();
        paths.add(path);
        dialog = new ShareListDialog(context, 1, paths);
        dialog.show();
        dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()
                - DensityUtils.dp2px(context, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
