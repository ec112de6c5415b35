/*
 * Formatter that LogClient installs when its builder has none set.
 */
package com.qx.wz.logging;

public final class DefaultLogFormatter implements LogFormatter {
}
