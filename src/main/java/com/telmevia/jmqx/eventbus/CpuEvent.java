/*
 * Message object bundling three integer readings, cpu, temp and fps, that travel together.
 */
package com.telmevia.jmqx.eventbus;

public class CpuEvent {
    public int cpu;
    public int temp;
    public int fps;

    public CpuEvent(int cpu, int temp, int fps) {
        this.cpu = cpu;
        this.temp = temp;
        this.fps = fps;
    }
}
