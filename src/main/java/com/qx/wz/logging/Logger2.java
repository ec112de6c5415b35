/*
 * Static entry point that forwards every call to one LogBackendImpl created when the class loads,
 * so registered sinks are shared by all callers.
 */
package com.qx.wz.logging;

public final class Logger2 {

    private static LogBackend backend = new LogBackendImpl();

    /**
     * 添加日志输出到sink
     */
    public static void addSink(LogSink sink) {
        backend.addSink(sink);
    }

    public static void flush() {
        backend.flush();
    }

    public static void sync() {
        backend.sync();
    }

    public static void log(Object msg) {
        backend.log(msg);
    }

    /**
     * 清空已注册的sink
     */
    public static void clearSinks() {
        backend.clearSinks();
    }

}
