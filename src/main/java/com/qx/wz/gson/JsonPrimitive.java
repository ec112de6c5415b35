/*
 * Wraps either a Number or a String in one final field, fixed at construction.
 */
package com.qx.wz.gson;

/**
 * A JSON number or string.
 */
public final class JsonPrimitive extends JsonElement {
    private final Object value;

    public JsonPrimitive(Number number) {
        value = number;
    }

    public JsonPrimitive(String string) {
        value = string;
    }
}
