/*
 * Wraps one VODUploadClient that pushes local files to cloud storage under fixed folder prefixes.
 * init must run before any upload method, because those methods use the client without a null
 * check. Each upload method returns silently while the client is running. Otherwise it adds one
 * file to the client's list and starts the upload, and results come back through the callback
 * given to init.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public class AliUploadManager {
    private static AliUploadManager instance=null;
    private String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private VODUploadClient upload;
    private String remoteArticleFilePath = "article/";
    private String remoteIconFilePath = "icon/";
    private String remoteFilePath = "vod/";
    private String endpoint="oss-cn-hangzhou.aliyuncs.com";
    private String bucket="jm-video-input";
    private String bucket_pic="jm-image";

    private AliUploadManager(){
    }

    public static AliUploadManager getInstance(){
        if(instance==null){
            instance=new AliUploadManager();
        }
        return instance;
    }

    /**
     * The client is built once and reused, but init is run on it again with the given callback on
     * every call.
     */
    public void init(Context context, VODUploadCallback vodCallback){
        if (upload == null) {
            upload = new VODUploadClient(context);
        }

        upload.init(accessKeyId, accessKeySecret, vodCallback);
    }

    /**
     * The remote name is the vod folder prefix plus fileName, so a.mp4 becomes vod/a.mp4 in the
     * video bucket.
     */
    public void upload(String localPath,String fileName){

        if (upload.isRunning()) {
            return;
        }
        if (upload.listFile().contains(localPath)) {
            upload.listFile().remove(localPath);
        }
        // Removes the first queued entry whose path matches localPath, so the same file is not
        // listed twice. The break stops the scan, because removal shifts the later indices.
        for (int i = 0; i < upload.listFile().size(); i++) {
            UploadFileInfo fileinfo = upload.listFile().get(i);
            if (fileinfo.getFilePath().equals(localPath)) {
                upload.listFile().remove(i);
                break;
            }
        }

        upload.addFile(localPath, endpoint, bucket, remoteFilePath + fileName);
        upload.startUpload();
    }

    /**
     * Adds no dedup step; the file goes to the image bucket under the article prefix.
     */
    public void uploadArticle(String localPath,String fileName){

        if (upload.isRunning()) {
            return;
        }

        upload.addFile(localPath, endpoint, bucket_pic, remoteArticleFilePath + fileName);
        upload.startUpload();
    }

    /**
     * Same as uploadArticle, but the remote name uses the icon prefix.
     */
    public void uploadIcon(String localPath,String fileName){

        if (upload.isRunning()) {
            return;
        }

        upload.addFile(localPath, endpoint, bucket_pic, remoteIconFilePath + fileName);
        upload.startUpload();
    }

    public void stopUpload(){
        upload.stopUpload();
    }
}
