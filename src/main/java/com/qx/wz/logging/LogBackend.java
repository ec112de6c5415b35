/*
 * Operations Logger2 forwards to: writing, flushing, syncing and managing sinks.
 */
package com.qx.wz.logging;

public interface LogBackend {

    void flush();
    void sync();

    void log(Object msg);

    void addSink(LogSink sink);
    void clearSinks();

}
