package com.qx.wz.net.pop.result;

/**
 * The server's reply envelope: code 0 means success, message explains any other code, data carries
 * the payload.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public Result() {
    }

    public Result(T data) {
        this.data = data;
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }
}
