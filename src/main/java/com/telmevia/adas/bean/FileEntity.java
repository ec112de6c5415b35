package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): fileentity row: one recorded file (type 3 is a
 * loop-recording video); id is null until the database assigns it.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class FileEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "id";

    private Integer id;
    private long start_timestamp;
    private long end_timestamp;
    private int type;
    private int size;
    private int duration;

    public FileEntity() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public long getEnd_timestamp() {
        return end_timestamp;
    }

    public void setEnd_timestamp(long end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
