/*
 * Runtime annotation for types and methods that carries an API value and a protocol string, both
 * empty by default.
 */
package com.qx.wz.net.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface API {


    String value() default "";

    String protocol() default "";
}
