/*
 * Message object carrying one integer count in a public field set by the constructor.
 */
package com.telmevia.jmqx.eventbus;

/**
 * 照片选择数量
 */
public class PhotoSelectEvent {
    public int count;

    public PhotoSelectEvent(int count) {
        this.count = count;
    }
}
