/*
 * Builds service proxies for the POP API from one of two POPClient instances held in static
 * fields, one for each Protocol. Each getInstance call makes a new factory. Its constructor
 * creates the client for its protocol only if that static field is still null, so every factory of
 * the same protocol shares the first client built. getService picks the client that matches the
 * factory's protocol and asks it for a proxy of the given interface.
 */
package com.qx.wz.net.pop;

import android.content.Context;

import com.qx.wz.net.POPClient;
import com.qx.wz.net.POPClientPolicy;

public class PopApiServiceFactory
{
  private static POPClient mPOPClient;
  private static POPClient mStringPopClient;
  private final Protocol mProtocol;
  
  private PopApiServiceFactory(Protocol protocol, String appKey, String appSecret, String deviceId, Context context)
  {
    mProtocol = protocol;
    initPopClient(protocol, appKey, appSecret, deviceId, context);
  }
  
  public static synchronized PopApiServiceFactory getInstance(Protocol protocol, String appKey, String appSecret, String deviceId, Context context)
  {
    return new PopApiServiceFactory(protocol, appKey, appSecret, deviceId, context);
  }
  
  public synchronized <Service> Service getService(Class<Service> cls)
  {
    if (cls == null) {
      throw new RuntimeException("cls is null");
    }
    return (mProtocol == Protocol.STRING ? mStringPopClient : mPOPClient).getProxy(cls);
  }
  
  private void initPopClient(Protocol protocol, String appKey, String appSecret, String deviceId, Context context)
  {
    switch (protocol)
    {
    case REST: 
      // Once this client is set it is kept, so the key, secret and device id passed to later
      // factories are not applied to it.
      if (mPOPClient == null)
      {
        POPClientPolicy clientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
        clientPolicy.deviceId = deviceId;
        clientPolicy.protocol = protocol.getProtocolName();
        clientPolicy.appKey = appKey;
        clientPolicy.appSecret = appSecret;
        mPOPClient = new POPClient(context, clientPolicy);
      }
      break;
    case STRING: 
      if (mStringPopClient == null)
      {
        POPClientPolicy clientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
        clientPolicy.deviceId = deviceId;
        clientPolicy.protocol = protocol.getProtocolName();
        clientPolicy.appKey = appKey;
        clientPolicy.appSecret = appSecret;
        mStringPopClient = new POPClient(context, clientPolicy);
      }
      break;
    }
  }
}
