/*
 * Guards one-time setup and teardown of the native detection library. hasInit turns repeated init
 * or unInit calls into no-ops, and it is set only when the native init reports success, so a
 * failed init can be retried by calling init again.
 */
package com.telmevia.jmqx.manager;

import android.util.Log;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.AppUtils;

public class JniManager {
    private static JniManager instance=null;

    private boolean hasInit;
    public static JniManager getInstance(){
        if(instance==null){
            instance=new JniManager();
        }
        return instance;
    }

    private JniManager(){
        hasInit=false;
    }

    public void init(){
        if(!hasInit) {
            int width = MediaInfo.PRIVIEW_WIDTH;
            int height = MediaInfo.PRIVIEW_HEIGHT;
            // In portrait mode the width takes the preview height, and the height is 9/16 of that.
            // For example, 720 gives 720 by 405.
            if (Constants.PORTRAIT_MODE) {
                width = MediaInfo.PRIVIEW_HEIGHT;
                height = MediaInfo.PRIVIEW_HEIGHT * 9 / 16;
            }

            String imei = SystemAPI.instance().getImei();
            // A fixed string is used when the device reports no id, so the native call always gets
            // a non-null value.
            if(imei==null){
                imei="0000000000";
            }
            boolean initSuccess = JniInterface.Init(width, height, AppUtils.APP_EXT_PATH, AppUtils.ExtSDPATH, imei, 1);
            if (!initSuccess) {
                Log.e("app", "ADAS初始化失败");

            }else{
                hasInit=true;
                Log.e("app", "ADAS初始化success");
                // The saved warning level is pushed to the native side only after a successful
                // init.
                JniInterface.SetWarningLevel(GloableConfig.getInstance().getWarningLevel());
            }
        }
    }

    public void unInit(){
        if(hasInit) {
            JniInterface.Uninit();
            hasInit=false;
        }
    }
}
