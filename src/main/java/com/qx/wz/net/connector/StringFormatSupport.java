/*
 * Decodes a response body as UTF-8 and wraps it in a new instance of cls, which needs a public
 * no-argument constructor and a public setData(Object) method.
 */
package com.qx.wz.net.connector;

import java.lang.reflect.Method;

 public class StringFormatSupport extends RestFormatSupport
{
  public Object deserialize(Class<?> cls, byte[] datas)
    throws Exception
  {
    String content = new String(datas, "UTF-8");
    Object obj = cls.newInstance();
    Method method = cls.getMethod("setData", new Class[] { Object.class });
    method.invoke(obj, new Object[] { content });
    return obj;
  }
}
