/*
 * Log sink whose LogConfig comes from Builder defaults, with DefaultLogFormatter installed because
 * a fresh builder has no formatter.
 */
package com.qx.wz.logging;

/**
 * 持有默认日志配置的日志输出端。
 */
public final class LogClient implements LogSink {

    private final LogOptions config;

    public LogClient() {
        LogConfig.Builder builder = new LogConfig.Builder();
        if (builder.formatter == null) {
            builder.formatter = new DefaultLogFormatter();
        }
        config = new LogConfig(builder);
    }

}
