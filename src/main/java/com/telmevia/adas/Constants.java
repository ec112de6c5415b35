/*
 * Holds the shared keys, intent action strings, help and purchase addresses, GPS event codes and
 * warning thresholds the app reads. Most fields are compile-time constants. TEST_MODE,
 * LOW_ENERGY_MODE, PORTRAIT_MODE, IS_HUAWEI_DEVICE, ACCIDENT_LEVEL, SOFT_TTC_SPEED,
 * LOWER_BLE_POWER, SURPLUS_SIZE and FREQUENCY_YELLOW are plain public statics, so any code may
 * change them at runtime. They are process-wide state with no volatile or locking.
 */
package com.telmevia.adas;

public class Constants {

    /**
     * Key under which one of the three ADAS_MODE_* values is stored; those values run 1 to 3, with
     * no zero entry.
     */
    public static final String ADAS_MODE = "adas_mode";
    public static final int ADAS_MODE_NORMAL = 1; //正常模式
    public static final int ADAS_MODE_BACK   = 2; //后台
    public static final int ADAS_MODE_HIDE   = 3; //隐藏摄像头

    public static final String ADAS_ACTION = "adas_action";
    /**
     * A fully qualified class name, not an action string, so moving or renaming that class without
     * updating this text breaks anything that resolves the service by it.
     */
    public static final String ADAS_SERVICE = "com.telmevia.adas.service.AdasService";

    public static final String ACTION_VER_CHECK   = "com.telmevia.action.check";
    public static final String ACTION_VER_INSTALL = "com.telmevia.action.install";

    //adas广播
    public static final String ACTION_GPS_EVENT_CHANGE    = "android.intent.action.jimu.gps.event.change";
    /**
     * Broadcast actions are matched by exact string, so sender and receiver must use these same
     * values, including the event-change action just above.
     */
    public static final String ACTION_GPS_LOCATION_CHANGE = "android.intent.action.jimu.gps.location.change";
    public static final String ACTION_GPS_STATUS_CHANGE   = "android.intent.action.jimu.gps.status.change";
    public static final String ACTION_START_ADAS = "android.intent.action.jimu.adas.start";
    public static final String ACTION_QUIT_ADAS = "android.intent.action.jimu.adas.quit";


    //网络地址
    public static final String HELP_URL = "http://app.adas-help.example/jmserver/web/help/index?style=qx";
    public static final String HELP_CALIB_URL = "http://app.adas-help.example/jmserver/web/help/calib?style=qx";
    public static final String HELP_SENSOR_URL = "http://app.adas-help.example/jmserver/web/help/senser?style=qx";

    public static final String HELP_VIDEO_INSTALL_SENSOR_URL = "http://app.adas-help.example/jmserver/web/help/video?style=qx&content=intsall_senser";
    public static final String HELP_VIDEO_INSTALL_HOLD_URL = "http://app.adas-help.example/jmserver/web/help/video?style=qx&content=intsall_support";
    public static final String HELP_VIDEO_CALI_CAMERA_URL = "http://app.adas-help.example/jmserver/web/help/video?style=qx&content=calib_camera";
    public static final String HELP_VIDEO_CALI_SENSOR_URL = "http://app.adas-help.example/jmserver/web/help/video?style=qx&content=calib_senser";
    public static final String HELP_VIDEO_DEMO_URL = "http://app.adas-help.example/jmserver/web/help/video?style=qx&content=demo";
    public static final String BUY_TAOBAO_SENSOR_URL = "https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=550423887628&ns=1&abbucket=19#detail";
    public static final String BUY_TAOBAO_HOLD_URL = "https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=551554019379&ns=1&abbucket=19#detail";
    public static final String BUY_TAOBAO_ZHIXING_URL = "https://item.taobao.com/item.htm?spm=a1z10.3-c-s.w4002-16886227681.33.6f79c9984iJ8HC&id=552995275907";
    public static final String BUY_TAOBAO_URL = "https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail";

    /**
     * A first fix and a regained fix are positive and a lost fix is negative, so a sign test
     * separates gaining a location from losing it.
     */
    public final static int GPS_EVENT_LOCATION_FIRST_ON = 1;
    public final static int GPS_EVENT_LOCATION_AGAIN_ON = 2;
    public final static int GPS_EVENT_LOCATION_LOSE     = -1;

    public static final int STATUS_NO_ENABLE = 0;
    public static final int STATUS_ENABLE = 1;

    public static boolean TEST_MODE = false;               //测试模式
    public static boolean LOW_ENERGY_MODE = true;          //系统低功耗,节电模式

    public static boolean PORTRAIT_MODE = false;
    public static boolean IS_HUAWEI_DEVICE = false;         //华为设备
    public static final float TEST_SPEED = 16.667f;

    public static final long GPS_LOCATION_VALID_TIME = 10000;
    /**
     * Each threshold array has three entries. The FCW seconds fall from 1.0 to 0.8 to 0.6 while
     * the FCW speeds rise from 30 to 50. The array references are final but their elements are
     * not, so code can still overwrite an entry.
     */
    public static final float[] FCW_WARNING_LEVEL_SECS = new float[]{1.0f,0.8f,0.6f};
    public static final float[] FCW_WARNING_SPEEDS = new float[]{30,40,50};
    public static final float[] LDW_WARNING_SPEEDS = new float[]{11.11f,13.88f,16.66f};

    public static int ACCIDENT_LEVEL = 15;          //事故灵敏度
    public static int SOFT_TTC_SPEED = 40;          //软件的速度限定值40km
    public static int LOWER_BLE_POWER = 20;         //低电量预警值
    public static int SURPLUS_SIZE = 1024;

    public static float FREQUENCY_YELLOW = 1.5f;    //频率过高检测值
    public static final int CHECK_CPU_TIME = 5000;
}
