/*
 * Collects the server base URLs and the endpoint path templates that requests are built from. The
 * fixed base URLs are computed once when the class loads, while the model server URL is set at
 * runtime.
 */
package com.telmevia.adas.net.http;

/**
 * 网络接口信
 */

public class Api {

    public static String MODEL_SERVER_URL = "";

    /**
     * The host comes from the adas.server system property, read once when the class loads.
     */
    private static String HTTP_IP = System.getProperty("adas.server", "app.vendor.example");                                 //正式服务器

    //ACTIVITY
    public static String HTTP_ACTIVITY_URL = "http://" + HTTP_IP + "/jmserver/web/activity/index?param=";

    //SERVER
    public static String HTTP_SERVER_URL = "http://" + HTTP_IP + "/jmserver/api";

    //VERSION_SERVER
    public static String HTTP_VERSION_SERVER_URL = "http://" + HTTP_IP + "/jmapp";

    public static String VERSION_ACTION = "/version";                                //apk版本信息
    public static String VERSION_LOG_ACTION = "/log";                                //更新日志

    public static String HTTP_GET_VAILD_CODE = "/vaildcode?phone={0}&type={1}&username={2}";//获取验证码
    public static String HTTP_GET_USER_LEVEL = "/user/vip?user_id={0}&user_name={1}";//获取用户组

    public static String HTTP_POST_LOGIN = "/login";                                //登录
    public static String HTTP_POST_UPLOAD_TRAVEL = "/user/tracks";
    public static String HTTP_POST_ARTICLE = "/articles";

    //function
    public static void setModelServerIp(String ip) {
        MODEL_SERVER_URL = "http://" + ip + ":18888";
    }
}
