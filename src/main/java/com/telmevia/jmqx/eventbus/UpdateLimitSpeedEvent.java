/*
 * Message object carrying one integer limitSpeed, copied from the constructor's speed argument.
 */
package com.telmevia.jmqx.eventbus;

public class UpdateLimitSpeedEvent {
    public int limitSpeed;

    public UpdateLimitSpeedEvent(int speed) {
        this.limitSpeed = speed;
    }
}
