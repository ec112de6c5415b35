/*
 * Immutable logging settings copied once from a Builder. Defaults are level 2, no delay, enabled,
 * tag QXWZ_SDK, and a null formatter unless one is set. The Builder constructor is
 * package-private, so only this package creates builders.
 */
package com.qx.wz.logging;

public final class LogConfig implements LogOptions {

    private final int level;
    private final int delay;
    private final boolean enabled;
    private final LogFormatter formatter;
    private final String tag;

    LogConfig(Builder builder) {
        level = builder.level;
        delay = builder.delay;
        enabled = builder.enabled;
        formatter = builder.formatter;
        tag = builder.tag;
    }

    public static final class Builder {
        int level = 2;
        int delay = 0;
        boolean enabled = true;
        LogFormatter formatter;

        String tag = "QXWZ_SDK";

        Builder() {
        }
    }

}
