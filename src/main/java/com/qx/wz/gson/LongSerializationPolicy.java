package com.qx.wz.gson;

/**
 * Defines how {@code Long}, or {@code long} fields, must be serialized.
 *
 */
public enum LongSerializationPolicy {
    /**
     * Serialize Long to Number.
     */
    DEFAULT {
        @Override public JsonElement serialize(Long value) {
            return new JsonPrimitive(value);
        }
    },

    /**
     * Serialize Long to String.
     */
    STRING {
        @Override public JsonElement serialize(Long value) {
            // Writes the digits as text, for example 12345L becomes "12345". A null value becomes
            // the text "null".
            return new JsonPrimitive(String.valueOf(value));
        }
    };

    /**
     * Serialize this {@code value} using this serialization policy.
     */
    public abstract JsonElement serialize(Long value);
}
