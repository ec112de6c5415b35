package com.qx.wz.net.pop.result;

/**
 * The NTRIP account carried in Result.data.
 */
public class NtripAccount {
    private boolean toExpire;

    public boolean isToExpire() {
        return toExpire;
    }
}
