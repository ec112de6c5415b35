/*
 * Default LogBackend behind Logger2. It keeps registered sinks in a list and routes log, flush and
 * sync through one synchronized drain step. log renders a primitive array with the matching
 * Arrays.toString overload, an object array with deepToString so nested arrays show their
 * elements, and anything else with toString. A null message skips rendering but still reaches
 * drain.
 */
package com.qx.wz.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
final class LogBackendImpl implements LogBackend {

    private final ThreadLocal<String> threadTag = new ThreadLocal<>();
    private final List<LogSink> sinks = new ArrayList<>();

    LogBackendImpl() {
    }

    @Override
    public final void flush() {
        drain();
    }

    @Override
    public final void log(Object msg) {
        if (msg != null) {
            if (!msg.getClass().isArray()) {
                msg.toString();
            } else if (msg instanceof boolean[]) {
                Arrays.toString((boolean[]) msg);
            } else if (msg instanceof byte[]) {
                Arrays.toString((byte[]) msg);
            } else if (msg instanceof char[]) {
                Arrays.toString((char[]) msg);
            } else if (msg instanceof short[]) {
                Arrays.toString((short[]) msg);
            } else if (msg instanceof int[]) {
                Arrays.toString((int[]) msg);
            } else if (msg instanceof long[]) {
                Arrays.toString((long[]) msg);
            } else if (msg instanceof float[]) {
                Arrays.toString((float[]) msg);
            } else if (msg instanceof double[]) {
                Arrays.toString((double[]) msg);
            } else if (msg instanceof Object[]) {
                Arrays.deepToString((Object[]) msg);
            }
        }
        drain();
    }

    @Override
    public final void sync() {
        drain();
    }

    @Override
    public final void clearSinks() {
        sinks.clear();
    }

    @Override
    public final void addSink(LogSink sink) {
        // Duplicates and null are kept as given; nothing checks them.
        sinks.add(sink);
    }

    /**
     * Synchronized on this instance, so log, flush and sync calls from different threads enter it
     * one at a time.
     */
    private synchronized void drain() {
    }

}
