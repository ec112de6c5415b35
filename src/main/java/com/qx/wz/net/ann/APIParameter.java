/*
 * Runtime annotation on method parameters, with a string value that is empty by default and a
 * cacheKey flag that defaults to true.
 */
package com.qx.wz.net.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface APIParameter {

    String value() default "";


    /**
     * 是否参与 Cache Key 的生成
     * @return boolean
     */
    boolean cacheKey() default true;
}
