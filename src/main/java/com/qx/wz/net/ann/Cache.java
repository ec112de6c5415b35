/*
 * Runtime method annotation choosing a cache kind, 1 by default; its constants 1 and 2 equal the
 * TRAVELERS_CACHE and INHABITANTS_CACHE values in the cache facade.
 */
package com.qx.wz.net.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
    /**
     * 过客缓存
     */
    public static final int TRAVELERS_CACHE = 1;
    /**
     * 居民缓存
     */
    public static final int INHABITANTS_CACHE = 2;

    /**
     * 缓存类型
     * @return int {@link #TRAVELERS_CACHE},{@link #INHABITANTS_CACHE}
     */
    int value() default 1;

}
