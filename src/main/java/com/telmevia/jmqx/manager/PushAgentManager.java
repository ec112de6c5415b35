/*
 * Sets up the Umeng push service once and keeps the device token it reports. The first getInstance
 * call runs the constructor, which initializes the SDK, registers for push and caps the
 * notifications shown. bindAlias and removeAlias attach or detach a user name under a fixed alias
 * type, so that pushes can target that user. getPushToken returns the token once registration has
 * succeeded.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmevia.jmqx.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 推送
 */

public class PushAgentManager {
    private static PushAgentManager instance=null;
    private PushAgent mPushAgent;
    /**
     * The Context from the first getInstance call, kept for the singleton's lifetime.
     */
    private Context context;
    /**
     * Set asynchronously by the register callback, so it is null until registration succeeds.
     */
    private String pushToken;
    private static final String ALIAS_TYPE = "JIMU_USER";

    /**
     * Only the first call's Context is used and stored; later calls ignore their argument.
     */
    public static  PushAgentManager getInstance(Context context){
        if(instance==null){
            instance=new PushAgentManager(context);
        }
        return instance;
    }

    private PushAgentManager(Context context){
        this.context=context;
        //初始化友盟基础组件
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        mPushAgent = PushAgent.getInstance(context);
        // The resource package name is taken from the R class name; for example, com.telmevia.jmqx.R
        // becomes com.telmevia.jmqx.
        mPushAgent.setResourcePackageName(R.class.getName().replace(".R", ""));
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // Stored for getPushToken. On failure nothing is stored and the reason is only
                // logged.
                pushToken=deviceToken;
                Log.e("deviceToken", "onSuccess deviceToken = "+deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("deviceToken", "onFailure deviceToken = "+s+" s1="+s1);
            }
        });
        // Caps the number of push notifications shown at once to 5.
        mPushAgent.setDisplayNotificationNumber(5);
    }
    public void bindAlias(String UserName){
        if (mPushAgent==null){
            return;
        }
        // The result is only logged, so callers get no signal of success or failure.
        mPushAgent.addAlias(UserName, ALIAS_TYPE, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.e("message", "message = "+message);
            }
        });
    }
    public void removeAlias(String UserName){
        if (mPushAgent==null){
            return;
        }
        mPushAgent.deleteAlias(UserName, ALIAS_TYPE, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.e("message", "message = "+message);
            }
        });
    }

    public String getPushToken(){
        // Returns an empty string instead of null until registration has delivered a token.
        return TextUtils.isEmpty(pushToken) ? "" : pushToken;
    }
}
