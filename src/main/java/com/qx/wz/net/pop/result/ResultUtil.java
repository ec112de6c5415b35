/*
 * Turns a server Result into either a normal return or a WzException that carries a WzRtcmCode
 * code and message. The Result overload rejects null and lets an account flagged as near expiry
 * override the server code. It then passes the code and message to the int overload, which maps
 * each known server code to one WzRtcmCode and treats 0 as the only success.
 */
package com.qx.wz.net.pop.result;

public class ResultUtil
{
  /**
   * Holds the server code for an account about to expire, the same value checkApiResult
   * substitutes below.
   */
  private static final int IS_EXPIRE = 20110;
  
  public static void checkApiResult(Result result)
    throws WzException
  {
    if (result == null) {
      throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
    }
    int code = result.getCode();
    // The data must be an NtripAccount or null; any other payload type makes this cast throw
    // ClassCastException.
    NtripAccount acc = (NtripAccount)result.getData();
    // An account about to expire is reported as the "will expire" code
    if ((acc != null) && (acc.isToExpire())) {
      // This overrides even a success code of 0, so a valid but expiring account still ends in an
      // exception.
      code = 20110;
    }
    // The server message is passed on, but the int overload does not use it; every exception
    // message comes from the WzRtcmCode.
    checkApiResult(code, result.getMessage());
  }
  
  public static void checkApiResult(int code, String message)
    throws WzException
  {
    // Server codes and WzRtcmCode codes share a numeric space with different meanings. Server 401
    // becomes ILLEGAL_APP_SECRET 1016, while server 1016 becomes NTRIP_USER_MAX 1005, so pass only
    // server codes here.
    switch (code)
    {
    case 0: 
      break;
    // The codes -1, -500, 5001 and 29999, and any unlisted code, all end as OPENAPI_SYSTEM_ERROR
    // 2008.
    case -1: 
    case -500: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
    case 5001: 
    case 29999: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
    case 401: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getMessage());
    case 404: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
    // Server codes 509, 1016 and 21108 all map to NTRIP_USER_MAX.
    case 509: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
    case 1016: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
    case 21004: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());
    case 21107: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getMessage());
    case 21109: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getMessage());
    case 21110: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getMessage());
    // Reached either from the server code or from the near-expiry override, and gives
    // ACCOUNT_WILL_EXPIRE 2011.
    case 20110: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
    case 21100: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());
    case 21101: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());
    case 21002: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
    case 21003: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getMessage());
    // Like 21002, server code 4001 is reported as PARAM_MISSING 2001.
    case 4001: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
    case 21102: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());
    case 21103: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getMessage());
    case 21104: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
    case 21105: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
    case 21106: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
    case 21108: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
    default: 
      throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
    }
  }
}
