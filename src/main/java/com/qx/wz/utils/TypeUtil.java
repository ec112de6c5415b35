/*
 * Reduces any reflective Type to a Class by recursing until a plain Class is reached; Type kinds
 * it does not know fall back to Object.
 */
package com.qx.wz.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class TypeUtil {
    /**
     * The class a type erases to: List&lt;String&gt; gives List, T[] gives Object[].
     */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return getRawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            Class<?> component = getRawClass(((GenericArrayType) type).getGenericComponentType());
            // An empty array of the erased component yields the array class, so List<String>[]
            // gives List[].
            return java.lang.reflect.Array.newInstance(component, 0).getClass();
        } else if (type instanceof WildcardType) {
            // Only the first upper bound counts; "? super X" has upper bound Object, so it gives
            // Object.
            return getRawClass(((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            // "T extends Number & Comparable" erases to Number, its first bound.
            return bounds.length > 0 ? getRawClass(bounds[0]) : Object.class;
        }
        return Object.class;
    }
}
