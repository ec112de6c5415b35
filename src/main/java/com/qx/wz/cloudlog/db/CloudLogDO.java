/*
 * Holds one stored log as its row id and JSON text; both fields are final and set only by the
 * constructor.
 */
package com.qx.wz.cloudlog.db;

/**
 * One row of the cloudLog table.
 */
public final class CloudLogDO {
    private final long id;
    private final String jsonValue;

    public CloudLogDO(long id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    public long getId() {
        return id;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}
