package com.telmevia.adas.net.client;

/**
 * The app server's answer envelope {code, result}: code 0 (DetailCode.SUCCESS_CODE) is success,
 * and result holds the payload as JSON text (an object, an array or empty). Parsed with fastjson.
 */
public class ResponseEntity {
    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
