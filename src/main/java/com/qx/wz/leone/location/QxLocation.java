/*
 * Location subclass that copies an existing Location and adds an int flags field, which QxReceiver
 * fills with the native fix type.
 */
package com.qx.wz.leone.location;

import android.location.Location;

/**
 * 用于自定义的Location类，用于扩充Location的功能
 */
public class QxLocation extends Location {
    int flags;

    public QxLocation(Location l) {
        super(l);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
