/*
 * Runs one RequestPacket through HttpServer on the AsyncTask background thread and turns the
 * outcome into a ResponsePacket holding either the body text or a ResponseError. HttpServer calls
 * its handler synchronously, so the packet is filled in before doInBackground returns. The
 * optional OnAsyTaskListener is told before the request starts and gets the finished packet
 * afterwards, both through AsyncTask's main-thread hooks.
 */
package com.telmevia.adas.net.http;

import android.content.Context;
import android.os.AsyncTask;

import com.telmevia.adas.R;
import com.telmevia.adas.utils.StringUtils;

import java.net.SocketTimeoutException;

/**
 * 网络请求异步线程封装
 */

public class AsyHttpTaskRequest extends AsyncTask<RequestPacket, Void, ResponsePacket> {

    private Context context;
    private OnAsyTaskListener onAsyTaskListener;
    /**
     * Base address; when it is empty at execution time it is replaced by Api.MODEL_SERVER_URL.
     */
    private String httpUrl;

    public AsyHttpTaskRequest(Context context) {
        this.context = context;
    }

    public AsyHttpTaskRequest(Context context, String httpUrl) {
        this.context = context;
        this.httpUrl = httpUrl;
    }

    public AsyHttpTaskRequest(Context context, String httpUrl, OnAsyTaskListener onAsyTaskListener) {
        this.context = context;
        this.onAsyTaskListener = onAsyTaskListener;
        this.httpUrl = httpUrl;
    }

    public OnAsyTaskListener getOnAsyTaskListener() {
        return onAsyTaskListener;
    }

    public void setOnAsyTaskListener(OnAsyTaskListener onAsyTaskListener) {
        this.onAsyTaskListener = onAsyTaskListener;
    }

    @Override
    protected ResponsePacket doInBackground(RequestPacket... params) {
        // Only the first packet passed to execute is sent, and at least one is required.
        RequestPacket request = params[0];

        final ResponsePacket response = new ResponsePacket();

        if (StringUtils.isEmpty(httpUrl)) {
            httpUrl = Api.MODEL_SERVER_URL;
        }

        HttpServer server = new HttpServer(httpUrl);

        server.process(request, new ResponseHandler() {
            @Override
            public void onReceive(Object source, RequestPacket request, String responseHTML) {
                super.onReceive(source, request, responseHTML);
                response.setResponseHTML(responseHTML);
            }

            @Override
            public void onError(Object instance, RequestPacket req, Exception exception) {

                // HttpServer reports every transport failure as SocketTimeoutException, so all of
                // them become code 600.
                if (exception instanceof SocketTimeoutException) {
                    response.setError(new ResponseError(600, context.getString(R.string.HTTP_600)));
                } else {
                    // Any other exception from HttpServer is a ResponseException carrying the
                    // non-200 status, so the cast holds for it.
                    ResponseException responseException = (ResponseException) exception;
                    int errCode = responseException.getHttpCode();

                    // Statuses are grouped: 403 becomes 404, 503 becomes 500, and 302 falls
                    // through to 700 with 302 appended to the message.
                    if (errCode == 400) {
                        response.setError(new ResponseError(400, context.getString(R.string.HTTP_400), responseException.getDetail()));
                    } else if (errCode > 400 && errCode < 500) {
                        response.setError(new ResponseError(404, context.getString(R.string.HTTP_404), responseException.getDetail()));
                    } else if (errCode >= 500 && errCode < 600) {
                        response.setError(new ResponseError(500, context.getString(R.string.HTTP_500), responseException.getDetail()));
                    } else {
                        response.setError(new ResponseError(700, context.getString(R.string.HTTP_700) + errCode, responseException.getDetail()));
                    }
                }
            }
        });

        // If methodType is neither GET nor POST, nothing is sent and the packet comes back with no
        // error and an empty body.
        return response;
    }

    @Override
    protected void onPostExecute(ResponsePacket s) {
        super.onPostExecute(s);
        if (onAsyTaskListener != null) {
            onAsyTaskListener.OnPostExecute(s);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onAsyTaskListener != null) {
            onAsyTaskListener.onPreExecute();
        }
    }

}
