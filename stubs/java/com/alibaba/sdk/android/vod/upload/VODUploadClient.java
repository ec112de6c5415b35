// Stand-in for the Alibaba Cloud VOD upload SDK (com.alibaba.sdk.android.vod.upload.VODUploadClient),
// which no registry here serves. A small working replacement: startUpload copies each listed file,
// on a worker thread, to UPLOAD_DIR/<bucket>/<object> under the app's files dir, and reports
// progress, then success or failure, through the callback given to init, on the main looper.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The access key pair given to init and the endpoint given to addFile are ignored here, while the
 * real SDK uses them to sign and send each upload to the cloud service.
 */
public class VODUploadClient {
    /** The local upload folder, under the app's files dir. */
    public static final String UPLOAD_DIR = "vod-upload";

    private final File root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new CopyOnWriteArrayList<>();
    private VODUploadCallback callback;
    private volatile boolean running;

    public VODUploadClient(Context context) {
        root = new File(context.getFilesDir(), UPLOAD_DIR);
    }

    public void init(String accessKeyId, String accessKeySecret, VODUploadCallback callback) {
        this.callback = callback;
    }

    public List<UploadFileInfo> listFile() {
        return files;
    }

    public void addFile(String filePath, String endpoint, String bucket, String object) {
        files.add(new UploadFileInfo(filePath, bucket, object));
    }

    public boolean isRunning() {
        return running;
    }

    public void startUpload() {
        if (running) {
            return;
        }
        running = true;
        final List<UploadFileInfo> batch = new ArrayList<>(files);
        final VODUploadCallback cb = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (UploadFileInfo info : batch) {
                    if (!running) {
                        break;
                    }
                    upload(info, cb);
                    files.remove(info);
                }
                running = false;
            }
        }, "VODUpload").start();
    }

    public void stopUpload() {
        running = false;
    }

    private void upload(final UploadFileInfo info, final VODUploadCallback cb) {
        File src = new File(info.getFilePath());
        File dst = new File(new File(root, info.getBucket()), info.getObject());
        final long total = src.length();
        long done = 0;
        byte[] buf = new byte[64 * 1024];
        try {
            dst.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                int n;
                while (running && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    final long uploaded = done;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onUploadProgress(info, uploaded, total);
                        }
                    });
                }
            }
        } catch (final IOException e) {
            Log.w("VODUploadClient", "upload failed: " + info.getFilePath(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onUploadFailed(info, "FileNotExist", e.getMessage());
                }
            });
            return;
        }
        if (done == total) {
            Log.i("VODUploadClient", "uploaded " + info.getFilePath() + " to " + dst);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onUploadSucceed(info);
                }
            });
        }
    }
}
