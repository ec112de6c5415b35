package com.qx.wz.track;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.qx.wz.cloudlog.WzSdkType;
import com.qx.wz.cloudlog.api.SdkService;
import com.qx.wz.cloudlog.beans.Track;
import com.qx.wz.net.pop.PopApiServiceFactory;
import com.qx.wz.net.pop.Protocol;
import com.qx.wz.net.pop.result.ResultUtil;

/**
 * Reports one SDK-usage track (sdk.track.createTrack) on its own thread, then posts message 24
 * to the handler with Boolean.TRUE when the server accepted it, FALSE otherwise.
 */
public final class TrackUploader {
    private static final int HANDLER_HANDLE_TRACK_RESULT = 24;

    private final Context context;
    private final String appKey;
    private final String appSecret;
    private final String deviceId;
    private final int hasMeasure;
    private final Handler handler;

    /**
     * deviceType is not part of the track; hasMeasure (1 once raw measurements came) goes in tid.
     */
    public TrackUploader(Context context, String appKey, String appSecret, String deviceId,
                         String deviceType, int hasMeasure, Handler handler) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceId = deviceId;
        this.hasMeasure = hasMeasure;
        this.handler = handler;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = false;
                try {
                    Track track = new Track();
                    track.setAk(appKey);
                    track.setDid(deviceId);
                    track.setTid(hasMeasure);
                    track.setCt(System.currentTimeMillis());
                    track.setSt(WzSdkType.ANDROID_LINUX_HIGH_ACCURACY_SDK.name());
                    track.setSv("1.0.2");
                    track.setOn("android");
                    track.setOv(Build.VERSION.RELEASE);
                    SdkService service = PopApiServiceFactory.getInstance(Protocol.REST, appKey,
                            appSecret, deviceId, context).getService(SdkService.class);
                    ResultUtil.checkApiResult(service.uploadTrack(track));
                    uploaded = true;
                } catch (Exception e) {
                    // a failed upload lets a later network change or fix try again
                }
                Handler target = handler;
                if (target != null) {
                    Message.obtain(target, HANDLER_HANDLE_TRACK_RESULT, uploaded).sendToTarget();
                }
            }
        }, "qx-track").start();
    }
}
