/*
 * Mutable description of one request that HttpServer reads: the api path, method, arguments,
 * headers, an optional raw entity and optional upload files.
 */
package com.telmevia.adas.net.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求包
 */
public class RequestPacket {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public String api;
    /**
     * A HashMap, so a repeated name overwrites the earlier value and sending order is unspecified.
     * Values are sent via toString and must not be null.
     */
    public Map<String, Object> arguments;
    public List<UploadFile> multipleFiles;
    public UploadFile uploadFile;
    public Date date;
    public int methodType = METHOD_GET;
    /**
     * Duplicates are kept here, but HttpServer applies them with setHeader, so the last one with a
     * given name wins.
     */
    public List<BasicNameValuePair> headers;
    public HttpEntity httpEntity;

    public RequestPacket() {
        headers = new ArrayList<>();
        arguments = new HashMap<>();
        date = new Date();
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public void setHeader(String name, String value) {
        this.headers.add(new BasicNameValuePair(name, value));
    }

    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    public void setHttpEntity(HttpEntity httpEntity) {
        this.httpEntity = httpEntity;
    }

    public List<BasicNameValuePair> getHeaders() {
        return headers;
    }

    public void addArgument(String paramName, Object paramValue) {
        arguments.put(paramName, paramValue);
    }


    public void clearArgs(){
        arguments.clear();
    }

    public Object getArgument(String paramName) {
        return arguments.get(paramName);
    }

}
