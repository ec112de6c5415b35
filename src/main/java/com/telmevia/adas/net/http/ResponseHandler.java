/*
 * Callback base that HttpServer reports results and progress to; only onError must be implemented.
 */
package com.telmevia.adas.net.http;

import java.util.EventListener;

/**
 * 响应处理器
 */
public abstract class ResponseHandler implements EventListener {
    /**
     * a flag for stop
     */
    public volatile boolean callStop;
    private ResponsePacket response;

    public ResponseHandler() {
        callStop = false;
    }

    /**
     * With this constructor, the default onReceive stores the body text into resp.
     */
    public ResponseHandler(ResponsePacket resp) {
        this.response = resp;
        callStop = false;
    }

    public boolean onContented(Object source, String type, long len, Long last_modified) {
        return true;
    }

    public void onReceive(Object source, RequestPacket req, String responseHTML) {
        if (response != null) {
            response.setResponseHTML(responseHTML);
        }
    }

    public void onReceive(Object source, RequestPacket req, byte[] buffer) {
    }

    public abstract void onError(Object source, RequestPacket req, Exception err);

    public void onTimeout(Object source, RequestPacket req) {
    }

    public void onArriveSlice(Object source, int total, int current_slice, int arrive_size) {
    }

    public void onArriveSlice(Object source, int total, int current_slice, int slice_end, byte[] buffer, int buffer_len) {
    }

    /**
     * Sets a volatile flag so another thread can ask for a stop; HttpServer.upload polls isStop
     * during the transfer and aborts the post.
     */
    public void stop() {
        callStop = true;
    }

    /**
     * Clears the flag so the handler can be used again.
     */
    public void onStop(Object source, RequestPacket req) {
        callStop = false;
    }

    public boolean isStop() {
        return callStop;
    }
}
