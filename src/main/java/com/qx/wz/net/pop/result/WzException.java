package com.qx.wz.net.pop.result;

/**
 * Carries a WzRtcmCode or ServerErrorCode code with its message.
 */
public class WzException extends Exception {
    private final int code;

    public WzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
