package com.qx.wz.cloudlog.beans;

/**
 * The SDK-usage report: app key, device id, tid, creation time, SDK type and version, OS name and
 * version.
 */
public class Track {
    private String ak;
    private String did;
    private long tid;
    private long ct;
    private String st;
    private String sv;
    private String on;
    private String ov;

    public void setAk(String ak) {
        this.ak = ak;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }
}
