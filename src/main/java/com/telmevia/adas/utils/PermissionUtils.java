/*
 * Checks which of the requested permissions the activity does not hold yet and asks the activity
 * for only those. When the activity's result comes back, it is matched by request code, and the
 * listener hears whether the permissions were granted or denied. One shared instance stores the
 * listener from the latest request, so the activity must forward onRequestPermissionsResult here.
 */
package com.telmevia.adas.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.telmevia.adas.listener.onPermissionCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports to the listener: onGranted when all are held,
 * otherwise onDenied with the ones refused.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 0x1001;
    private static final PermissionUtils instance = new PermissionUtils();

    private onPermissionCallbackListener listener;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        return instance;
    }

    public void onRequestPermission(Activity activity, String[] permissions, onPermissionCallbackListener listener) {
        // This replaces any earlier listener, so a second request made before the first result
        // arrives takes over the reply.
        this.listener = listener;
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A result with another request code is ignored, and so is a result that arrives before
        // any request.
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
