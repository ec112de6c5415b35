package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): upload row: the upload state of one trip.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Upload implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "travel_start_timestamp";

    private long travel_start_timestamp;
    private long upload_time;
    private int status;
    private int error_code;
    private String user_name;
    private String device_id;
    private String travel_id;

    public Upload() {
    }

    public long getTravel_start_timestamp() {
        return travel_start_timestamp;
    }

    public void setTravel_start_timestamp(long travel_start_timestamp) {
        this.travel_start_timestamp = travel_start_timestamp;
    }

    public long getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(long upload_time) {
        this.upload_time = upload_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getTravel_id() {
        return travel_id;
    }

    public void setTravel_id(String travel_id) {
        this.travel_id = travel_id;
    }
}
