/*
 * Strategy interface that turns a reflected Field into a name string.
 */
package com.qx.wz.gson;

import java.lang.reflect.Field;

public interface FieldNameTranslator {
    String translateName(Field f);

}
