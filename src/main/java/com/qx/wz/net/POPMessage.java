/*
 * Holds one named request bound to a POPClient: headers and body parameters accumulate in
 * insertion-ordered maps created on first use, and policy, protocol and cache fields are filled by
 * callers before sending. asyncSend and send hand the message itself to the client, which supplies
 * its own policy when none is set here.
 */
package com.qx.wz.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class POPMessage {
    public final POPClient client;
    public final String name;
    public Map<String, String> headers;
    public Map<String, Object> params;
    public POPClientPolicy policy;
    public String protocol;
    public int cacheType;
    public String cacheKey;

    public POPMessage(POPClient client, String name) {
        super();
        this.client = client;
        this.name = name;
    }

    public POPMessage policy(POPClientPolicy policy) {
        this.policy = policy;
        return this;
    }

    public POPMessage header(String name, String value) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<String, String>();
        }
        this.headers.put(name, value);
        return this;
    }

    public POPMessage bodyParam(String name, Object value) {
        if (this.params == null) {
            this.params = new LinkedHashMap<String, Object>();
        }
        this.params.put(name, value);
        return this;
    }

    public <T> Future<T> asyncSend(Class<T> resultClass, FeedbackCallback<T> callback) {
        return this.client.asyncSend(this, resultClass, callback);
    }

    public <T> T send(Class<T> resultClass) throws InterruptedException, ExecutionException, TimeoutException {
        return this.client.send(this, resultClass);
    }

    /**
     * Throws NullPointerException while policy is unset; sending through the client fills it with
     * the client policy first.
     */
    public String deviceId(){
        return this.policy.deviceId;
    }
}
