/*
 * Declares int constants for three module kinds. The no-argument getQxService passes the literal
 * 0, which matches RTD's initial value.
 */
package com.qx.wz.leone.location;

public class QxFactory {
    public static int RTD = 0; //定位模块
    public static int DR = 1; //航位推算模块
    public static int RTDDR = 2; //RTD+DR模块

    public static Object getQxService() {
        return getQxService(0);
    }

    public static Object getQxService(int type) {
        return null;
    }
}
