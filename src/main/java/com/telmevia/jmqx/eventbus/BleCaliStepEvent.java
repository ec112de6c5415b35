/*
 * Message object carrying one integer count, set once by the constructor and read from the public
 * field.
 */
package com.telmevia.jmqx.eventbus;

public class BleCaliStepEvent {
    public int count;

    public BleCaliStepEvent(int count) {
        this.count = count;
    }
}
