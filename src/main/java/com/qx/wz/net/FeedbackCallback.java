/*
 * Receives one request's headers, typed body, failure or cancellation.
 */
package com.qx.wz.net;

public interface FeedbackCallback<T> {

    void feedbackHeader(String name,String value);

    void feedbackBody(T result);

    void failed(Throwable cause);

    void cancelled();
}
