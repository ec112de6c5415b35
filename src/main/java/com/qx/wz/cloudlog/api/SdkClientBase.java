/*
 * Shared client state: static context defaults and a static config cache shared by every client,
 * plus a per-instance SdkService.
 */
package com.qx.wz.cloudlog.api;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkClientBase {
    private static String WILDCARD = "*";
    /**
     * anyAppKey, contextAppKey and contextDeviceId all start as "*"; the latter two take it from
     * WILDCARD.
     */
    public static String anyAppKey = "*";
    public static String contextAppKey = WILDCARD;
    public static String contextDeviceId = WILDCARD;
    /**
     * Static, so every client reads and writes the same map, keyed by SdkContextKey value
     * equality.
     */
    public static Map<SdkContextKey, String> serverConfigCache = new HashMap<>();
    public SdkService sdkService;

    public SdkClientBase() {

    }
}
