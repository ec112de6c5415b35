package com.qx.wz.cloudlog.beans;

/**
 * One cloud-log entry, stored as JSON in wz.db and uploaded in batches.
 */
public class CloudLog {
    private String ak;
    private String did;
    private long tid;
    private long ts;
    private String key;
    private int count;
    private String value;
    private Object extra;

    /**
     * For the JSON codec, which reads stored logs back.
     */
    private CloudLog() {
    }

    public CloudLog(String ak, String did, long tid, long ts, String key, int count, String value, Object extra) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.ts = ts;
        this.key = key;
        this.count = count;
        this.value = value;
        this.extra = extra;
    }
}
