/*
 * Passes a non-null argument through; null throws a message-less NullPointerException.
 */
package com.qx.wz.gson.internal;

public final class $Gson$Preconditions {
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
