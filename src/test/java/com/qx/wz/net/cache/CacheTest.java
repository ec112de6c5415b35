/*
 * Round trip through the cache. After the cache directory and multi-process support are set, an
 * entry written under a key reads back with the same bytes, is removed, and then reads as null.
 * The cache is closed after each test.
 */
package com.qx.wz.net.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @After
    public void close() {
        Cache.close();
    }

    @Test
    public void writesReadsAndRemovesAnEntry() {
        Cache.setCacheDir("POPLocation");
        Cache.supportMultiProcess(RuntimeEnvironment.getApplication());
        byte[] data = "server config".getBytes(StandardCharsets.UTF_8);

        // Write and remove both name INHABITANTS_CACHE, while read takes only the key.
        assertTrue(Cache.write("api:sdk.core.getSdkServerConfig", data, Cache.INHABITANTS_CACHE));
        assertArrayEquals(data, Cache.read("api:sdk.core.getSdkServerConfig").mData);
        assertTrue(Cache.remove("api:sdk.core.getSdkServerConfig", Cache.INHABITANTS_CACHE));
        assertNull(Cache.read("api:sdk.core.getSdkServerConfig"));
    }
}
