/*
 * Names the two wire formats a POP client can use; getProtocolName supplies the string written
 * into the client policy.
 */
package com.qx.wz.net.pop;

public enum Protocol
{
  REST("rest"),  STRING("string");
  
  private String type;
  
  Protocol(String type)
  {
    this.type = type;
  }
  
  /**
   * Matches the name case-sensitively and returns null for an unknown or null name.
   */
  public static Protocol getProtocol(String type)
  {
    Protocol[] types = values();
    for (Protocol t : types) {
      if (t.type.equals(type)) {
        return t;
      }
    }
    return null;
  }
  
  public final String getProtocolName()
  {
    return this.type;
  }
}
