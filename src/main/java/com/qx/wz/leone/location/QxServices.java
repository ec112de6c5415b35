/*
 * Exposes SERVICE_RTD as a byte constant of 0, alongside a static getService lookup that takes an
 * int type.
 */
package com.qx.wz.leone.location;

public class QxServices {
    public final static byte SERVICE_RTD = 0;

    public static Object getService(int type) {
        return null;
    }

}
