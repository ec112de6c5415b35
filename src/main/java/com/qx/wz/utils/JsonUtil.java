/*
 * Shares one serialize config and one parse config across all calls, so every bean maps the same
 * way in both directions.
 */
package com.qx.wz.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * JSON codec over the beans' own fields.
 */
public final class JsonUtil {
    /**
     * With true, fastjson reads and writes fields directly, which lets getterless beans such as
     * CloudLog round-trip.
     */
    private static final SerializeConfig SERIALIZE = new SerializeConfig(true);
    private static final ParserConfig PARSE = new ParserConfig(true);

    public static String toJson(Object o) {
        return JSON.toJSONString(o, SERIALIZE);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSON.parseObject(json, cls, PARSE);
    }
}
