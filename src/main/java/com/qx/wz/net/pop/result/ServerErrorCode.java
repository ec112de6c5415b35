/*
 * Pairs error names with numeric codes; ResultUtil raises the code of RESULT_IS_NULL, 300, when
 * the server result is null.
 */
package com.qx.wz.net.pop.result;

public enum ServerErrorCode
{
  /**
   * The codes are all distinct, so a lookup by value finds at most one constant; they are not
   * listed in numeric order.
   */
  LOG_INFO_TYPE_NOT_EXIST(100),  LOG_INFO_ALREADY_EXIST(101),  LOG_INFO_SAVE_ERROR(102),  MAX_NTRIP_USER_NUM_ERROR(120),  POP_USER_ID_NOT_MACTH_APP_ID(121),  TRACK_ID_NOT_EXIST(140),  FAIL_TO_GET_SERVER_CONFIG_ERROR(150),  CLIENT_CREATE_DUPLICATE_ENTITY(160),  CLIENT_CREATE_DUPLICATE_CONFIG(161),  CLIENT_NOT_EXISTED_ENTITY(162),  SERVER_DB_ERROR(600),  RESULT_IS_NULL(300),  DATA_NOT_EXISTS(301),  DUPLICATE_ENTRY(302),  MISSING_PARAM(400),  INVALID_PARAM(401),  NO_PERMISSION(403),  INTERNAL_ERROR(500),  UNKNOWN_ERROR(501),  SERVER_ERROR(502);
  
  private int code;
  
  private ServerErrorCode(int code)
  {
    this.code = code;
  }
  
  /**
   * Scans values() in order and returns null when no constant has the code.
   */
  public static ServerErrorCode getServerErrorCode(int code)
  {
    ServerErrorCode[] values = values();
    for (ServerErrorCode value : values) {
      if (code == value.getCode()) {
        return value;
      }
    }
    return null;
  }
  
  public final int getCode()
  {
    return this.code;
  }
}
