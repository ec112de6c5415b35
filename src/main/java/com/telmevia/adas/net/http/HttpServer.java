/*
 * Sends blocking GET, POST and multipart upload requests with Apache HttpClient to serverAddress
 * plus a packet's api path, and reports the result to a ResponseHandler on the calling thread.
 * Each call builds its own client with a 5 s connect timeout and a 15 s read timeout, and shuts it
 * down in finally. A 200 status goes to onReceive with the UTF-8 body. Any other status goes to
 * onError as a ResponseException holding the status and body, and I/O failures go to onError as
 * SocketTimeoutException.
 */
package com.telmevia.adas.net.http;

import android.support.annotation.NonNull;

import com.telmevia.adas.utils.StringUtils;
import com.telmevia.adas.utils.Toolkits;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpServer {

    public static final String CHARSET = "UTF-8";
    /**
     * Prefix joined to the api path by plain concatenation, so no slash is added: a base ending in
     * /jmserver/api plus /login gives .../jmserver/api/login.
     */
    private String serverAddress;
    /**
     * Read timeout in milliseconds; CONNECTION_TIMEOUT below is the connect timeout.
     */
    public final static int SO_TIMEOUT = 15000;
    public final static int CONNECTION_TIMEOUT = 5000;
    public static String TAG = "HttpServer";

    public HttpServer() {

    }

    public HttpServer(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 创建DefaultHttpClient工具类
     */
    @NonNull
    private DefaultHttpClient getDefaultHttpClient() {
        // A new client per call means no connections are pooled between requests; each caller
        // shuts its connection manager down.
        BasicHttpParams httpParams = getBasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * 创建BasicHttpParams
     */
    @NonNull
    private BasicHttpParams getBasicHttpParams() {
        return new BasicHttpParams();
    }

    /**
     * http请入口
     */
    public void process(RequestPacket reqPacket, ResponseHandler listener) {
        // Dispatches on methodType; any other value sends nothing and calls no listener method.
        if (reqPacket.methodType == RequestPacket.METHOD_GET) {
            doGet(reqPacket, listener);
        } else if (reqPacket.methodType == RequestPacket.METHOD_POST) {
            doPost(reqPacket, listener);
        }
    }

    /**
     * post请求
     */
    public void doPost(RequestPacket reqPacket, ResponseHandler listener) {

        List<BasicNameValuePair> paramList = new ArrayList<>();

        // Values are sent via toString, so a null argument throws NullPointerException here,
        // before the try, and it reaches the caller rather than the listener.
        for (String paramName : reqPacket.arguments.keySet()) {
            paramList.add(new BasicNameValuePair(paramName, reqPacket.getArgument(paramName).toString()));
        }

        DefaultHttpClient httpClient = getDefaultHttpClient();
        try {
            String url = serverAddress + reqPacket.api;
            Toolkits.logD(TAG, "AsyTaskRequest request  post = " + url);
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", "jimu : Android/" + Toolkits.getSystemVersionName());

            // Packet headers are applied after the default User-Agent, and setHeader replaces
            // same-named headers, so a packet can override it and the last duplicate wins.
            if (reqPacket.getHeaders().size() > 0) {
                for (BasicNameValuePair bnv : reqPacket.getHeaders()) {
                    post.setHeader(bnv.getName(), bnv.getValue());
                }
            }

            // A packet entity takes precedence, and in that case the arguments are not sent.
            if (reqPacket.getHttpEntity() != null) {
                post.setEntity(reqPacket.getHttpEntity());
            } else {
                post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
            }

            HttpResponse response = httpClient.execute(post);
            handerResponse(reqPacket, listener, response);

        } catch (IOException e) {
            // Every IOException, including a failure while reading the body, is reported as
            // SocketTimeoutException so callers treat all transport errors alike.
            if (listener != null) {
                listener.onError(this, reqPacket, new SocketTimeoutException("网络请求失败"));
            }
            e.printStackTrace();
        } finally {
            // Sits in finally, so the client is shut down on success and on failure; on success
            // handerResponse has already read the whole body.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * get请求
     */
    public void doGet(RequestPacket reqPacket, ResponseHandler listener) {
        List<BasicNameValuePair> paramList = new ArrayList<>();

        for (String paramName : reqPacket.arguments.keySet()) {
            paramList.add(new BasicNameValuePair(paramName, reqPacket.getArgument(paramName).toString()));
        }

        // Arguments a=1 and b="x y" give a=1&b=x+y. Order follows the HashMap, and with no
        // arguments no question mark is appended.
        String params = URLEncodedUtils.format(paramList, CHARSET);

        DefaultHttpClient httpClient = getDefaultHttpClient();
        try {
            String url = serverAddress + reqPacket.api;
            if (!StringUtils.isEmpty(params)) {
                url += "?" + params;
            }
            Toolkits.logD(TAG, "AsyTaskRequest request  get = " + url);
            HttpGet get = new HttpGet(url);
            get.setHeader("User-Agent", "jimu : Android/" + Toolkits.getSystemVersionName());

            if (reqPacket.getHeaders().size() > 0) {
                for (BasicNameValuePair bnv : reqPacket.getHeaders()) {
                    get.setHeader(bnv.getName(), bnv.getValue());
                }
            }

            HttpResponse response = httpClient.execute(get);
            handerResponse(reqPacket, listener, response);

        } catch (Exception e) {
            // Unlike doPost, this catches any Exception, so an invalid URL rejected by HttpGet is
            // also reported as a timeout.
            if (listener != null) {
                listener.onError(this, reqPacket, new SocketTimeoutException("网络请求失败"));
            }
            e.printStackTrace();

        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * 处理服务端返回数据
     */
    private void handerResponse(RequestPacket reqPacket, ResponseHandler listener, HttpResponse response) throws IOException {
        // The body is read before the status check so both outcomes carry it. Only 200 counts as
        // success, so a 201 or 204 also reaches onError.
        String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            if (listener != null) {
                listener.onReceive(this, reqPacket, body);
            }
        } else {
            if (listener != null) {
                listener.onError(this, reqPacket, new ResponseException(
                        response.getStatusLine().getStatusCode(), body));
            }
        }
    }

    /**
     * 上传文件
     */
    public void upload(final RequestPacket reqPacket, final ResponseHandler listener) {

        // Builds a multipart body from the arguments as UTF-8 text parts, the optional single
        // uploadFile and every multipleFiles entry, then posts it.
        DefaultHttpClient httpClient = getDefaultHttpClient();
        try {
            String url = serverAddress + reqPacket.api;
            Toolkits.logD(TAG, "AsyTaskRequest request  post = " + url);
            final HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", "jimu : Android/" + Toolkits.getSystemVersionName());


            FileMultipartEntity fileEntity = new FileMultipartEntity(new FileMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long transferred, long totalSize) {
                    if (listener != null) {
                        // Byte counts are cast to int, so sizes past Integer.MAX_VALUE wrap;
                        // current_slice is always 0.
                        listener.onArriveSlice(this, (int) totalSize, 0, (int) transferred);
                        // Checked on each progress callback. Aborting the post makes the pending
                        // execute fail with an IOException, which the catch below reports through
                        // onError.
                        if (listener.isStop()) {
                            post.abort();
                        }
                    }
                }
            });

            for (String paramName : reqPacket.arguments.keySet()) {
                fileEntity.addPart(paramName, new StringBody(reqPacket.getArgument(paramName).toString(), Charset.forName(HTTP.UTF_8.toUpperCase())));
            }

            // The single file is skipped when it or its path is null.
            if (reqPacket.uploadFile != null && reqPacket.uploadFile.getFilePath() != null) {
                fileEntity.addPart(reqPacket.uploadFile.getFormName(), new FileBody(new File(reqPacket.uploadFile.getFilePath()), reqPacket.uploadFile.getContentType()));
            }

            if (reqPacket.multipleFiles != null && reqPacket.multipleFiles.size() > 0) {
                for (UploadFile file : reqPacket.multipleFiles) {
                    fileEntity.addPart(file.getFormName(), new FileBody(new File(file.getFilePath()), file.getContentType()));
                }
            }

            // Taken after every part is added, so the total covers all text and file parts.
            fileEntity.setTotalSize(fileEntity.getContentLength());
            post.setEntity(fileEntity);

            HttpResponse response = httpClient.execute(post);
            handerResponse(reqPacket, listener, response);

        } catch (IOException e) {
            if (listener != null) {
                listener.onError(this, reqPacket, new SocketTimeoutException("网络请求失败"));
            }
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    public void download(final String url, final ResponseHandler listener) {

    }

    public void download(final String url, final String saveAs, final ResponseHandler listener) {

    }

    public void download(final String url, final String saveAs, final boolean supperBreakpoint, final ResponseHandler listener) {

    }

    public static byte[] download(String url) {
        byte[] result = null;

        return result;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * Affects only requests started on this instance afterwards.
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

}
