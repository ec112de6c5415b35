/*
 * Message object carrying one float speed value in a public field.
 */
package com.telmevia.jmqx.eventbus;

/**
 * 更新速度
 */
public class UpdateSpeedEvent {
    public float speed;

    public UpdateSpeedEvent(float speed) {
        this.speed = speed;
    }
}
