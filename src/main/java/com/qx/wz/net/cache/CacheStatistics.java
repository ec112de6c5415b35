/*
 * Callback for cache hit and miss reports and for read and write timings.
 */
package com.qx.wz.net.cache;

public interface CacheStatistics {
    void hitProportion(boolean hit);

    void readPerformace(long ms);

    void writePerformace(long msrot, long msin);
}
