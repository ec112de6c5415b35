/*
 * Callback base whose hooks do nothing by default; AsyHttpTaskRequest invokes onPreExecute and
 * OnPostExecute.
 */
package com.telmevia.adas.net.http;

import java.util.EventListener;

/**
 * 网络请求异步线程监听器
 */

public abstract class OnAsyTaskListener implements EventListener {

    public void OnPostExecute(ResponsePacket response) {

    }
    public void onProgressUpdate(int total, int completed){

    }
    public void onCancelled(){

    }
    public void onPreExecute(){

    }
}
