package com.qx.wz.leone.location;

/**
 * 内部回调消息的状态码
 */
public final class Status {
    //Rtd 状态
    public static final int RTD_INIT_FAILED = 2001;
    /**
     * RTD failures use codes 2001 to 2006. 2002 and 2004 are not assigned here.
     */
    public static final int RTD_START_FAILED = 2003;
    public static final int RTD_STOP_FAILED = 2005;
    public static final int RTD_RUNTIME_ERROR = 2006;

    //网络状态，Gps状态，
    public static final int NETWORK_UNAVAILABLE = 7000;
    /**
     * GpsStatusReceiver also sends this as arg1 of message 1002 when the GPS provider is turned
     * off.
     */
    public static final int GPS_UNAVAILABLE = 7001;
    public static final int TWO_MINUTES_NO_LOCATION = 7002;
    public static final int GPS_LOCATION_SUCCESS = 7003;

    //鉴权，CORS 状态
    public static final int APPKEY_IDENTIFY_FAIL = 3002;//鉴权失败
    public static final int APPKEY_IDENTIFY_SUCCESS = 3003;//鉴权成功
    public static final int NETWORK_ERROR = 3004;//网络异常
    /**
     * Account and NTRIP codes run from 3000 to 3030. 3008 and 3009 are not assigned here.
     */
    public static final int NTRIP_CONNECTED = 3000; //NTRIP账号接入成功
    public static final int NTRIP_DISCONNECTED = 3001; //NTRIP账号连接断开
    public static final int NTRIP_MAX_USER = 3005; //账号在线已达上线
    public static final int NTRIP_USER_NO_EXIST = 3006; //账号不存在
    public static final int NTRIP_USER_IDENTIFY_SUCCESS = 3007;//NTRIP账号登录成功
    public static final int NTRIP_CONNECTING = 3010; //NTRIP连接中
    public static final int NTRIP_RECEIVING_DATA = 3011; //正在接收NTRIP数据
    public static final int ILLEGAL_APP_KEY = 3012; //非法的 App key
    public static final int ILLEGAL_APP_SECRET = 3013;//非法的 App Secret
    public static final int ILLEGAL_DEVICE_TYPE = 3014; //非法的设备类型
    public static final int ILLEGAL_DEVICE_ID = 3015; //非法的设备 id
    public static final int ACQUIRE_NTRIP_USER_FAILURE = 3016; //获取 Ntrip user 失败
    public static final int SDK_INTERNAL_ERROR = 3017; //Sdk 内部错误
    public static final int NTRIP_RTCM_SUCCESS = 3018;
    public static final int NTRIP_UNAUTHORIZED = 3019;
    public static final int OPENAPI_PARAM_MISSING = 3020; //参数缺失
    public static final int OPENAPI_ACCOUNT_NOT_EXIST = 3021; //账号不存在
    public static final int OPENAPI_DUPLICATE_ACCOUNT = 3022; //重复的用户账号
    public static final int OPENAPI_INCORRECT_PASSWORD = 3023; //错误的密码
    public static final int OPENAPI_DISABLED_ACCOUNT = 3024; //已被禁用的账号
    public static final int OPENAPI_NO_AVAILABLE_ACCOUNT = 3025; //没有可用的 ntrip 账号
    public static final int OPENAPI_NO_RELATED_POPUSER = 3026; //关联 pop 相关账号错误
    public static final int OPENAPI_SYSTEM_ERROR = 3027; //系统异常
    public static final int NTRIP_SYSTEM_ERROR = 3028; //系统异常
    public static final int OPENAPI_ACCOUNT_EXPIRED = 3029; //账号已经过期
    public static final int OPENAPI_ACCOUNT_TOEXPIRE = 3030; //账号将要过期
}
