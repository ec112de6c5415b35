// Stand-in for the Alibaba Cloud VOD upload SDK's file entry
// (com.alibaba.sdk.android.vod.upload.model.UploadFileInfo), which no registry here serves.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private final String filePath;
    private final String bucket;
    private final String object;

    public UploadFileInfo(String filePath, String bucket, String object) {
        this.filePath = filePath;
        this.bucket = bucket;
        this.object = object;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }
}
