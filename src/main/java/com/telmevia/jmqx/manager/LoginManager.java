/*
 * Forwards login-related requests to HttpNetUtil, and on a successful login saves session data
 * before passing the result on. getCode and getUserLevel hand the caller's callback straight
 * through. login wraps the callback, so preferences and global config are updated first and the
 * caller's callback runs after that.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;

import com.telmevia.adas.bean.User;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.net.utils.HttpNetUtil;
import com.telmevia.adas.utils.SPUtils;

/**
 * 登录管理
 */

public class LoginManager {
    private static LoginManager instance =null;
    private LoginManager(){
    }
    public static LoginManager getInstance(){
        if(instance ==null){
            instance =new LoginManager();
        }
        return instance;
    }
    public void getCode(Context context, DefaultResponseHandle<String> callBack, String phone){
        HttpNetUtil.getVaildCode(context,callBack,phone);
    }
    public void getUserLevel(Context context, DefaultResponseHandle<String> callBack, String userId,String userName){
        HttpNetUtil.getUserLevel(context,callBack,userId,userName);
    }

    public void login(final Context context, final DefaultResponseHandle<User> callBack, final String phone, String checkCode){
        HttpNetUtil.postLogin(context, new DefaultResponseHandle<User>() {
            @Override
            public void doOK(User obj) {
                super.doOK(obj);
                // The phone number is stored even when the response carries no user object.
                SPUtils.put(context,"user_name",phone);
                // Feature limits follow the user level. Below 1, the AR state is set to 0. Below
                // 2, the follow and slide switches and the warning level are also set to 0. So
                // level 0 runs both blocks, level 1 only the second, and level 2 neither.
                if(obj!=null&&obj.getUserLevel()!=null){
                    Integer userLevel= obj.getUserLevel();
                    SPUtils.put(context,"user_level",userLevel);
                    if(userLevel<1){
                        GloableConfig.getInstance().setArState(0);
                    }
                    if(userLevel<2){
                        GloableConfig.getInstance().setIntValue(ConfigEnum.FCW_FOLLOW_SWITCH,0);
                        GloableConfig.getInstance().setIntValue(ConfigEnum.SLIDE_SWITCH,0);
                        GloableConfig.getInstance().setWarningLevel(0);
                    }
                }
                // Set after the level handling, so it is true whenever doOK runs.
                SPUtils.put(context,"has_login",true);
                if(callBack!=null){
                    callBack.doOK(obj);
                }
            }

            @Override
            public void doError(ResponseError error) {
                // Errors change no stored state and are only passed on to the caller.
                super.doError(error);
                if(callBack!=null){
                    callBack.doError(error);
                }
            }
        },phone,checkCode);
    }

}
