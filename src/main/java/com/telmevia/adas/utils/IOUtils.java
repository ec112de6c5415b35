package com.telmevia.adas.utils;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Logger;

public class IOUtils {

    private static final Logger log = Logger.getLogger(IOUtils.class);

    /** Closes a stream, null-safe; a failure is logged. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log.error("close error", e);
            }
        }
    }

    /** Closes a stream, null-safe; a failure is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
