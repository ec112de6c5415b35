package com.telmevia.adas.net.http;

/**
 * An HTTP answer other than 200: its status code and body (HttpServer hands it to the listener's
 * onError; AsyHttpTaskRequest maps the code to a ResponseError).
 */
public class ResponseException extends Exception {
    private final int httpCode;
    private final String detail;

    public ResponseException(int httpCode, String detail) {
        super("HTTP " + httpCode);
        this.httpCode = httpCode;
        this.detail = detail;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getDetail() {
        return detail;
    }
}
