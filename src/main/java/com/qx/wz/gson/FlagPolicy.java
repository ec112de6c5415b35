/*
 * Policy that reports, as two booleans, whether serialization and deserialization are allowed.
 */
package com.qx.wz.gson;

public interface FlagPolicy {
    boolean isSerializable();
    boolean isDeserializable();
}
