/*
 * Holds one Field, which the constructor rejects if null by calling
 * $Gson$Preconditions.checkNotNull.
 */
package com.qx.wz.gson;

import com.qx.wz.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

public final class FieldWrapper {
    private final Field field;
    public FieldWrapper(Field field) {
        $Gson$Preconditions.checkNotNull(field);
        this.field = field;
    }
}
