/*
 * Queues key/value events into a local database and uploads them in batches from one background
 * HandlerThread. Public calls only post messages, and MessageHandler runs init, start, add, upload
 * and release on the cloud-log thread. Because of that, state, params, uploadTarget and
 * uploadWorker are touched only there. The session moves from uninitialized to initialized on
 * MSG_INIT, then to started on MSG_START, which begins a self-rescheduling upload loop, and back
 * to uninitialized on MSG_RELEASE. Stored rows are deleted only after a successful upload, so a
 * failed batch is read again on the next cycle.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.WzDatabaseHelper;
import com.qx.wz.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云日志上报
 */
public class CloudLogManager {
    /**
     * Session states are changed only inside MessageHandler; each message checks for the state it
     * needs and otherwise does nothing.
     */
    private static final int STATUS_UNINITIALIZED = 0x00;
    private static final int STATUS_INITIALIZED = 0x01;
    private static final int STATUS_STARTED = 0x02;

    private static final int MSG_INIT = 10;
    private static final int MSG_START = 11;
    private static final int MSG_ADD_LOG = 12;
    private static final int MSG_UPLOAD_LOG = 13;
    private static final int MSG_RELEASE = 14;


    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * manager. MSG_RELEASE resets it to null, so the next call builds a fresh manager and thread.
     */
    private static volatile CloudLogManager instance;

    private int state = STATUS_UNINITIALIZED;

    private UploadTarget uploadTarget;
    private UploadWorker uploadWorker;
    private CloudLogParams params;

    private HandlerThread thread = new HandlerThread("cloud-log");
    public Handler handler;

    /**
     * The thread must be started before getLooper, which returns a looper only for a live thread.
     * Every message then runs on that thread in posting order.
     */
    private CloudLogManager() {
        thread.start();
        handler = new Handler(thread.getLooper(), new MessageHandler());
    }

    public static CloudLogManager getInstance() {
        if (instance == null) {
            synchronized (CloudLogManager.class) {
                if (instance == null) {
                    instance = new CloudLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts init with the SDK's CloudLogParams (trace id: the init time), then start.
     */
    public final void init(Context context, String appKey, String appSecret, String deviceId) {
        // Copied to a local because release sets the field to null; after release this call posts
        // nothing.
        Handler handler = this.handler;
        if (handler != null) {
            CloudLogParams params = new CloudLogParams();
            params.context = context;
            params.appKey = appKey;
            params.appSecret = appSecret;
            // The init time in milliseconds becomes the trace id stamped on every log of this
            // session. batchSize is left at 0, which means 20 per batch.
            params.tid = System.currentTimeMillis();
            params.deviceId = deviceId;
            params.sdkType = WzSdkType.ANDROID_LINUX_HIGH_ACCURACY_SDK;
            // MSG_INIT and MSG_START are queued back to back and handled in that order, so start
            // sees the initialized state. A second init finds the state already set and is
            // ignored.
            Message.obtain(handler, MSG_INIT, params).sendToTarget();
            Message.obtain(handler, MSG_START).sendToTarget();
        }
    }

    /**
     * 添加事件
     */
    public final void logEvent(String key, String value) {
        Handler handler = this.handler;
        if (handler != null) {

            // Key goes at index 0 and value at index 1, and MSG_ADD_LOG reads them back the same
            // way.
            List<String> keyValues = new ArrayList<>(2);
            keyValues.add(key);
            keyValues.add(value);

            Message.obtain(handler, MSG_ADD_LOG, keyValues).sendToTarget();

        }

    }

    /**
     * 在 cloud-log 线程上处理初始化、启动、写入、上报与释放消息。
     */
    private final class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT: {
                    CloudLogParams params = (CloudLogParams) msg.obj;
                    // Null params or an already initialized session leaves everything unchanged.
                    if (state == STATUS_UNINITIALIZED && params != null) {
                        CloudLogManager.this.params = params;
                        // Building the worker makes the track report and the config fetch over the
                        // network on this thread, so later messages wait until it finishes.
                        uploadWorker = new UploadWorker(
                            params.context,
                            params.appKey,
                            params.appSecret,
                            params.tid,
                            params.deviceId,
                            params.sdkType.name()
                        );
                        uploadTarget = new UploadTarget(params.context, params.appKey, params.deviceId, params.tid);
                        state = STATUS_INITIALIZED;
                    }

                    break;
                }

                case MSG_START: {
                    if (state == STATUS_INITIALIZED) {
                        state = STATUS_STARTED;
                        scheduleUpload();
                    }
                    break;
                }

                case MSG_ADD_LOG: {
                    @SuppressWarnings("unchecked")
                    List<String> keyValueList = (List<String>) msg.obj;
                    String key = keyValueList.get(0);
                    String value = keyValueList.get(1);
                    // Events handled before MSG_INIT, such as logEvent calls made before init, are
                    // dropped. Once initialized, events are stored even before uploading starts.
                    if (state != STATUS_UNINITIALIZED) {

                        UploadTarget target = uploadTarget;
                        CloudLog cloudLog = new CloudLog(target.appKey, target.deviceId, target.tid,
                                new Date().getTime(), key, 1, value, null);
                        String json = JsonUtil.toJson(cloudLog);
                        // Each event is stored as JSON so it survives until a successful upload
                        // deletes it.
                        WzDatabaseHelper.getInstance(target.context).insertCloudLog(json);

                    }
                    break;
                }

                case MSG_UPLOAD_LOG: {
                    if (state == STATUS_STARTED) {
                        int batchSize = params.batchSize;
                        UploadTarget target = uploadTarget;
                        // 未设置时每批默认 20 条
                        int limit = batchSize <= 0 ? 20 : batchSize;
                        // Example: with batchSize 0 the limit is 20, so 45 stored logs leave in
                        // three cycles of 20, 20 and 5.
                        List<CloudLogDO> cloudLogDOList = WzDatabaseHelper.getInstance(target.context).queryCloudLogs(limit);

                        if (!cloudLogDOList.isEmpty()) {
                            List<CloudLog> logs = new ArrayList<>();

                            for (int i = 0; i < cloudLogDOList.size(); i++) {
                                logs.add(JsonUtil.fromJson(cloudLogDOList.get(i).getJsonValue(), CloudLog.class));
                            }
                            // Deletes exactly the rows read for this batch, and only when the
                            // upload succeeds; otherwise the same rows are read again next cycle.
                            if (uploadWorker.uploadLogs(logs)) {
                                WzDatabaseHelper.getInstance(uploadTarget.context).deleteCloudLogs(cloudLogDOList);
                            }
                        }
                        // Rescheduled whether or not anything was sent, which keeps the loop alive
                        // until release removes the pending message.
                        scheduleUpload();
                    }
                    break;
                }

                case MSG_RELEASE: {


                    // Release before init only prints a stack trace and tears nothing down.
                    if (state == STATUS_UNINITIALIZED) {
                        new IllegalStateException("init should be called first").printStackTrace();

                    } else {
                        if (handler != null) {
                            // Drops pending messages, including the scheduled upload, then quits
                            // the looper so the cloud-log thread ends after this message.
                            handler.removeCallbacksAndMessages(null);
                            handler.getLooper().quit();
                            handler = null;
                        }

                        if (uploadTarget != null) {
                            WzDatabaseHelper.getInstance(uploadTarget.context).close();
                        }

                        if (uploadWorker != null) {
                            uploadWorker.service = null;
                        }

                        uploadTarget = null;
                        uploadWorker = null;
                        // Clearing the singleton lets getInstance build a new manager with its own
                        // thread.
                        instance = null;
                        state = STATUS_UNINITIALIZED;
                    }
                    break;
                }

                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run too, which the plain Handler used
            // here leaves empty.
            return false;
        }

    }

    private void scheduleUpload() {
        // Uses the server's upload interval in seconds, or 60 when the worker never loaded a
        // config. For example, an interval of 30 gives a delay of 30000 ms.
        Message message = handler.obtainMessage();
        message.what = MSG_UPLOAD_LOG;
        ServerConfig serverConfig = uploadWorker.serverConfig;
        long uploadLogSecond = serverConfig == null ? 60 : serverConfig.getUploadLogSecond();
        handler.sendMessageDelayed(message, uploadLogSecond * 1000);
    }
}
