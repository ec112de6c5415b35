/*
 * Binds the app to the native ADAS library. The static block loads the library, the native
 * declarations are the calls Java makes into it, and the plain static methods are entry points the
 * native side calls back, per their own notes, to hand results to Java. The callbacks with bodies
 * forward straight to singleton managers: lanes, thumbnails and vehicle rectangles go to
 * AdasInfoManager, turn direction and LED data to BluetoothLeManager, warning pictures to the
 * image, delete and gallery managers, and messages to DirectSensorManager. The native side finds
 * these methods by name and signature, so changing either breaks a callback at runtime rather than
 * at compile time.
 */
package com.telmevia.adas;

import com.telmevia.adas.bean.CarInfo;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.DirectSensorManager;

import java.nio.ByteBuffer;

/*
 *说明:	Jni 接口方法
 *类名:	JniInterface
*/
public class JniInterface {

    static {
        // Runs once when the class is first initialised; if the library cannot be loaded, the
        // class fails to initialise and none of its methods can be used.
        System.loadLibrary("JniInterface");
    }

    public native static boolean Init(int in_cam_mode, int iNeedRecord, String configPath, String modelPath,
                                      String logPath, int preViewWidth);
    public native static void Uninit();
    public native static void SendVideoData(byte[] data, int width, int height, int format);
    public native static void SetCurrentGps(float speed, double lon, double lat);
    public native static void SetAdasParam(int param, int left, int right, int level);
    public native static void SetAdasSwitch(int param, int enable);//第一个参数是开关 第二个是值
    public native static void SetWarningLevel(int level);
    public native static int StartService(String cs_ip, String cs_sn, int localIP);
    public native static int GetBleName(byte []bytes);
    public native static int SetBleName(String name);
    public native static void SetBleState(int state);
    public native static int GetBlePower();
    public native static int SaveBleConfig();

    public native static int SendBleData(byte[] bytes,int size);

    public native static void SendAccState(int AccState, int ts);
    /**
     * Returns a native handle as a long; UpdatePlayer, ResizePlayer and DestoryPlayer take that
     * same value, so callers must keep what CreatePlayer returned.
     */
    public native static long CreatePlayer();
    public native static void UpdatePlayer(long handle);
    public native static void DestoryPlayer(long handle);
    public native static void ResizePlayer(long handle, int width, int height);
    public native static void VideoFormat(byte[] data, ByteBuffer buffer, int width, int height, int srcFormat, int dstFormat);

    public static void NativeCrashed() {

    }

    public static void NotifyMsg(int RtspType, int ErrorCode) {

    }

    public static void SetTurningDirection(int direction){
        //到蓝牙
        BluetoothLeManager.getInstance().setDirection(direction);
        // The Bluetooth manager gets the raw direction, but the LED device gets a remapped code: 1
        // stays 1, 3 becomes 2, and any other value becomes 0. For example, direction 3 sends 3 to
        // the manager and 2 to the LED.
        int tmp = 0;
        if (direction == 1) {
            tmp = 1;
        } else if (direction == 3) {
            tmp = 2;
        }
        // The LED device may be absent, so it is only updated when the getter returns non-null;
        // the manager update above happens either way.
        if (BluetoothLeManager.getInstance().getmBleLedII() != null){
            BluetoothLeManager.getInstance().getmBleLedII().setDirection(tmp);
        }
    }


    /**
     * 在jni层调用 显示Adas车道线信息
     * im_x0_down_left;
     * im_y0_down_left;
     * im_x1_up_left;
     * im_y1_up_left;
     * im_x0_down_right;
     * im_y0_down_right;
     * im_x1_up_right;
     * im_y1_up_right;
     * <p>
     * lanestate: 车道线状态
     */
    public static void DrawLane(float im_x0_down_left, float im_y0_down_left, float im_x1_up_left, float im_y1_up_left,
                                float im_x0_down_right, float im_y0_down_right, float im_x1_up_right, float im_y1_up_right, int lanestate) {
        AdasInfoManager.getInstance().drawLdw(im_x0_down_left, im_y0_down_left, im_x1_up_left, im_y1_up_left,
                im_x0_down_right, im_y0_down_right, im_x1_up_right, im_y1_up_right, lanestate);
    }

    /**
     * 在jni层调用 显示Adas距离信息
     *
     * @param front_car_dis_x; 前车距离坐标信息
     * @param front_car_dis_y;
     * @param front_car_dis_w;
     * @param front_car_dis_h;
     * @param sec;
     */
    public static void DrawDistance(float front_car_dis_x, float front_car_dis_y,
                                    int front_car_dis_w, int front_car_dis_h, float sec) {
    }

    /**
     * 在jni层调用 显示提醒小窗口
     * ldw_statue:车道线状态
     * sec:前车TTC
     * ldws_domain_state:换道标识
     */
    public static void DrawThumbnail(boolean left_need_show, boolean right_need_show, int ldw_statue, float sec, int ldws_domain_state) {
        AdasInfoManager.getInstance().drawThumbnail(left_need_show, right_need_show, ldw_statue, sec);
    }

    /**
     * 在jni层调用 处理报警图片
     */
    public static void SendWarningPicture(int notification_id, String file_name) {
        // The logo is drawn into the file first, and only then is the file queued for batch
        // deletion under the notification id and added to the gallery, so both receive the
        // finished picture.
        ImageUtils.drawLogo2WarningPicture(file_name);
        //加入批量删除
        DeleteFileManager.getInstance().put(notification_id, file_name);
        GalleryManager.getInstance().addFile(file_name);
    }

    /**
     * 在jni层调用 接收消息
     */
    public static void RecvMessage(int type, int lane_type) {
        // Both values pass through unchanged; their meaning is decided inside
        // DirectSensorManager.deal.
        DirectSensorManager.getInstance().deal(type, lane_type);
    }

    public static void SendLedData(byte llane,
                                   byte rlane,
                                   byte man,
                                   byte sec,
                                   byte warning) {
        BluetoothLeManager.getInstance().sendLedData(llane, rlane, man, sec, warning);
    }

    public static void DrawCarRect(CarInfo[] carInos, int carNum) {
        AdasInfoManager.getInstance().drawFcwRect(carInos, carNum);
    }
}
