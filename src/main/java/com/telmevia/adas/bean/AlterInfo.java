/*
 * Pairs an integer alert kind with a raw byte payload; the constructor and setter store the given
 * array reference as is, and the getter returns that same array.
 */
package com.telmevia.adas.bean;

public class AlterInfo {
    //0 FCW, 1 LDW
    private int type;
    private byte[] alterArray;

    public AlterInfo(int type, byte[] alterArray) {
        this.type = type;
        this.alterArray = alterArray;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getAlterArray() {
        return alterArray;
    }

    public void setAlterArray(byte[] alterArray) {
        this.alterArray = alterArray;
    }
}
