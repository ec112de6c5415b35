/*
 * Keeps the Context passed to the constructor in a final field, next to a private lock object.
 */
package com.qx.wz.leone.events;

import android.content.Context;

/**
 * コンテキストを保持するクラスです。
 */
public final class ContextHolder {
    private final Object lock = new Object();
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
