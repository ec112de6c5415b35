package com.qx.wz.gson;

/**
 * A JSON value.
 */
public abstract class JsonElement {
}
