/*
 * A typed Result that carries an NtripAccount, with constructors for success data, for an error
 * code and message, or for both.
 */
package com.qx.wz.net.pop.result;

public class NtripAccountResult
  extends Result<NtripAccount>
{
  public NtripAccountResult() {}
  
  public NtripAccountResult(NtripAccount data)
  {
    super(data);
  }
  
  public NtripAccountResult(int code, String message)
  {
    super(code, message);
  }
  
  public NtripAccountResult(int code, String message, NtripAccount data)
  {
    super(code, message, data);
  }
}
