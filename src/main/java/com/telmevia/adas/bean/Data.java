/*
 * Holds four integer device readings (temperature, frame rate, memory and memory percentage) that
 * the only constructor sets together; setters then replace single values with no unit or range
 * check.
 */
package com.telmevia.adas.bean;

/**
 * 类名描述:指令返回的advance里的Data类模型
 */
public class Data {
    /**
     * Primitive ints, so a reading can never be null, and an absent value cannot be told apart
     * from a real zero.
     */
    private int temp;
    private int fps;
    private int memory;
    private int memoryPercent;

    public Data(int temp, int fps, int memory, int memoryPercent) {
        this.temp = temp;
        this.fps = fps;
        this.memory = memory;
        this.memoryPercent = memoryPercent;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getMemoryPercent() {
        return memoryPercent;
    }

    public void setMemoryPercent(int memoryPercent) {
        this.memoryPercent = memoryPercent;
    }
}
