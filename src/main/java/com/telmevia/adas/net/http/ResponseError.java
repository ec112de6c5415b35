package com.telmevia.adas.net.http;

import com.alibaba.fastjson.JSON;
import com.telmevia.adas.net.client.ResponseEntity;

/**
 * An error handed to DefaultResponseHandle.doError. code is this client's code (400, 404, 500,
 * 600 no answer, 601 no network, 700 local failure) or, for an error answer from the server, the
 * server's own code. paresDetai() parses the body (the server's {code, result} envelope, or the
 * body of an HTTP error) into detail; detail stays null when there is no body or it is not JSON.
 */
public class ResponseError {
    private int code;
    private String message;
    private String body;
    public ResponseEntity detail;

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ResponseError(int code, String message, String body) {
        this(code, message);
        this.body = body;
    }

    /**
     * An error answer of the server: code and message come from the body in paresDetai().
     */
    public ResponseError(String responseJson) {
        this.body = responseJson;
    }

    public void paresDetai() {
        if (body == null || body.trim().length() == 0) {
            return;
        }
        try {
            ResponseEntity entity = JSON.parseObject(body, ResponseEntity.class);
            if (entity != null) {
                detail = entity;
                // Only an error built from the server's answer has no code of its own yet.
                if (code == 0) {
                    code = entity.getCode();
                }
                if (message == null) {
                    message = entity.getResult();
                }
            }
        } catch (Exception e) {
            // Not the server's JSON (an HTML error page, say): the error keeps its own code.
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseEntity getDetail() {
        return detail;
    }
}
