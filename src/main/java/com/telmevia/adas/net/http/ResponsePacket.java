/*
 * Result of one asynchronous request: error stays null on success, and responseHTML starts empty
 * rather than null, so a request that never set it yields an empty string.
 */
package com.telmevia.adas.net.http;

/**
 * 响应包
 */

public class ResponsePacket{
    public ResponseError error;
    public String responseHTML;
    /**
     * Stays null until a caller sets it.
     */
    public Object result;

    public ResponsePacket(){
        error = null;
        responseHTML = "";
        result = null;
    }

    public ResponseError getError(){
        return error;
    }

    public void setError(ResponseError error){
        this.error = error;
    }

    public String getResponseHTML(){
        return responseHTML;
    }

    public void setResponseHTML(String responseHTML){
        this.responseHTML = responseHTML;
    }

    public Object getResult(){
        return result;
    }

    public void setResult(Object result){
        this.result = result;
    }
}
