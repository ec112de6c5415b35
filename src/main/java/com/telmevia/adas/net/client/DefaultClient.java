/*
 * Singleton client for the server API. Each public method picks an endpoint from Api and passes
 * the caller's response handler to the inherited HttpTemplate get, post or multipart routine. GET
 * endpoints are URL templates that MessageFormat fills in from the varargs. postArticleVideo first
 * uploads the video through AliUploadManager to the Alibaba VOD service, and only when that upload
 * succeeds does it post the article JSON with the local images as a multipart request.
 */
package com.telmevia.adas.net.client;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.telmevia.adas.bean.Article;
import com.telmevia.adas.bean.User;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.utils.UUIDUtils;
import com.telmevia.jmqx.manager.AliUploadManager;

import java.text.MessageFormat;

public class DefaultClient extends HttpTemplate {

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialization makes that happen once.
     */
    private static class staticDefaultHttpClient {
        private static DefaultClient httpclient = new DefaultClient();
    }

    private DefaultClient() {
    }

    public static DefaultClient getInstance() {
        return staticDefaultHttpClient.httpclient;
    }

    /**
     * The varargs fill the {0}, {1}, … placeholders of the endpoint template.
     */
    public void getVaildCode(final DefaultResponseHandle<String> responseHandle, Context context, Object... args) {
        executeGetHttp(responseHandle, context, formatParams(Api.HTTP_GET_VAILD_CODE, args));
    }

    public void getUserLevel(final DefaultResponseHandle<String> responseHandle, Context context, Object... args) {
        executeGetHttp(responseHandle, context, formatParams(Api.HTTP_GET_USER_LEVEL, args));
    }

    public void postLogin(final DefaultResponseHandle<User> responseHandle, Context context, String postjson) throws Exception {
        executePostHttp(responseHandle, context, Api.HTTP_POST_LOGIN, postjson);
    }

    public void postUploadTravel(final DefaultResponseHandle<ResponseEntity> responseHandle, Context context
            , String postjson) throws Exception {
        executePostHttp(responseHandle, context, Api.HTTP_POST_UPLOAD_TRAVEL, postjson);
    }

    /**
     * MessageFormat formats numbers with grouping, so "user/{0}" with 12345 gives "user/12,345";
     * pass strings where digits must stay plain. Single quotes in a template act as escapes.
     */
    private String formatParams(String sourceApi, Object... args) {
        return MessageFormat.format(sourceApi, args);
    }

    /**
     * 发布视频文章
     */
    public void postArticleVideo(final DefaultResponseHandle<Article> responseHandle, final Context context
            , final Article article, String localVideoPath, final String[] localImagesPath) throws Exception {
        //上传阿里云
        String uuid = UUIDUtils.getUUID();
        // The UUID is both the upload key and the article's video field, so the posted JSON refers
        // to the uploaded video.
        article.setVideoUrl(uuid);

        // The callback is registered by init before upload starts, so it receives every event of
        // this upload.
        AliUploadManager.getInstance().init(context, new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                Toolkits.logD(TAG, "onUploadSucceed : " + uploadFileInfo.getFilePath() + " success ");
                // After a successful upload, the upload is stopped and then the article is posted;
                // a failure to start the post reaches the handler as error code 700.
                AliUploadManager.getInstance().stopUpload();
                try {
                    executePostMultipartHttp(responseHandle, context, Api.HTTP_POST_ARTICLE, JSON.toJSONString(article), localImagesPath);
                } catch (Exception e) {
                    Toolkits.logE(TAG, "executePostHttp error", e);
                    responseHandle.doError(new ResponseError(700, e.getMessage()));
                }
            }

            @Override
            public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                Toolkits.logD(TAG, "onUploadFailed : " + uploadFileInfo.getFilePath()
                        + ",code : " + code + ",message : " + message);
                // A VOD upload failure also surfaces as code 700, and the article is never posted.
                responseHandle.doError(new ResponseError(700, message));
            }

            @Override
            public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                Toolkits.logD(TAG, "onUploadProgress : " + uploadFileInfo.getFilePath()
                        + ",progress : " + uploadedSize + ",total : " + totalSize);
                responseHandle.doProgressAli(uploadedSize, totalSize);
            }

            @Override
            public void onUploadTokenExpired() {
            }
        });
        AliUploadManager.getInstance().upload(localVideoPath, uuid);
    }
}
