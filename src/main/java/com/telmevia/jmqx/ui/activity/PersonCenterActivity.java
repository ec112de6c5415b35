/*
 * Shows the personal-center screen: initView fills the avatar, user name and "new" badge from
 * values stored through SPUtils, then attaches one shared click listener to every entry. The
 * listener dispatches on view id, records an analytics event through Toolkits for each entry
 * except logout, and opens the matching screen or web page. Rebinding the bluetooth sensor and
 * logging out both go through a confirmation dialog first. The activity entry builds an encrypted
 * token in activity() and opens it in a web page, and onPause/onResume report page time to the
 * analytics agent.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.Constants;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.utils.Base64Utils;
import com.telmevia.adas.utils.RSAUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * 个人中心界面
 */
public class PersonCenterActivity extends CenterTitleActivity {
    private LinearLayout setLL;
    private LinearLayout loginLL;
    private LinearLayout helpLL;
    private LinearLayout aboutLL;
    private TextView buyCartTv;
    private TextView bindBleTv;
    private TextView userNameTv;
    private TextView carLeaderTv;
    private TextView funcShowTv;
    private TextView activityTv;
    /**
     * Avatar image, chosen in initView from the stored user level.
     */
    private ImageView icon;
    /**
     * Badge on the buy entry; hidden for good once the buy entry has been opened.
     */
    private ImageView newTagIv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_center;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Registers this screen as the current activity with the sensor manager singleton, after
        // the views are loaded.
        DirectSensorManager.getInstance().setCurrentAct(this);
    }

    private void initView() {
        setCenterTitle(getString(R.string.pc_title));
        setLL = loadView(R.id.pc_set_ll);
        loginLL = loadView(R.id.pc_login_ll);
        helpLL = loadView(R.id.pc_help_ll);
        aboutLL = loadView(R.id.pc_about_ll);
        icon = loadView(R.id.pc_user_face_iv);
        // Defaults to 0 when no level has been stored yet, so a fresh install shows the level-0
        // avatar.
        int userLevel = (int) SPUtils.get(this, "user_level", 0);
        // Levels map unevenly: 1 shows the level-2 image, and 2 and 3 both show the level-4 image;
        // any other value keeps the layout's default image.
        switch (userLevel) {
            case 0:
                icon.setImageResource(R.drawable.userfacelevel0);
                break;
            case 1:
                icon.setImageResource(R.drawable.userfacelevel2);
                break;
            case 2:
            case 3:
                icon.setImageResource(R.drawable.userfacelevel4);
                break;

        }
        newTagIv = loadView(R.id.pc_buy_cart_new_tag_iv);
        buyCartTv = loadView(R.id.pc_buy_cart_tv);
        bindBleTv = loadView(R.id.pc_bind_ble_tv);
        userNameTv = loadView(R.id.pc_username_tv);
        carLeaderTv = loadView(R.id.pc_car_leader_tv);
        funcShowTv = loadView(R.id.pc_func_show_tv);
        activityTv = loadView(R.id.pc_activity_tv);

        String name = (String) SPUtils.get(this, "user_name", "");
        userNameTv.setText(name);
        // The flag is written by the buy entry in the click listener, so the badge shows only
        // until that entry is first opened.
        boolean hasNewTagShow = (boolean) SPUtils.get(mContext, "has_buy_new_tag_show", false);
        if (hasNewTagShow) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            newTagIv.setVisibility(View.INVISIBLE);
        }
        // In portrait mode the navigation-prep entry is removed; its click listener below is still
        // set but cannot be reached while the view is gone.
        if (Constants.PORTRAIT_MODE) {
            carLeaderTv.setVisibility(View.GONE);
        }

        setLL.setOnClickListener(click);
        loginLL.setOnClickListener(click);
        helpLL.setOnClickListener(click);
        aboutLL.setOnClickListener(click);
        buyCartTv.setOnClickListener(click);
        bindBleTv.setOnClickListener(click);
        carLeaderTv.setOnClickListener(click);
        funcShowTv.setOnClickListener(click);
        activityTv.setOnClickListener(click);

    }

    /**
     * One listener for all entries, routed by view id; each id here must be one of the views
     * registered in initView.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pc_about_ll: // 关于我们
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "About");
                    startActivity(AboutUsActivity.class);
                    break;
                case R.id.pc_help_ll: // 使用帮助
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "Help");
                    SimpleWebActivity.start(mContext, "http://app.example/jmserver/web/help/index?style=qx",
                            getString(R.string.pc_help));
                    break;
                case R.id.pc_car_leader_tv: // 导航准备
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "G_ADAS");
                    startActivity(DriveLeadPrepareActivity.class);
                    break;
                case R.id.pc_func_show_tv: // 功能演示
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "DemoVideo");
                    SimpleWebActivity.start(mContext, "http://app.example/jmserver/web/help/video?style=qx&content=demo", getString(R.string.drive_lead_function_show));
                    break;
                case R.id.pc_set_ll: // 系统设置
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "Settings");
                    startActivity(DriveSetMainActivity.class);
                    break;
                case R.id.pc_buy_cart_tv:
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "Buy");
                    startActivity(DriveSetBuyCartTipActivity.class);
                    // Hides the badge at once and persists the flag, so initView keeps it hidden
                    // on later visits.
                    newTagIv.setVisibility(View.INVISIBLE);
                    SPUtils.put(mContext, "has_buy_new_tag_show", true);
                    break;
                case R.id.pc_bind_ble_tv: // 绑定/重新绑定智能机芯
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "BindSmartnut");
                    // Asks the bluetooth manager whether a sensor is already bound, which decides
                    // whether to confirm before rebinding.
                    boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                    if (bleBind) {
                        // Only the dialog's confirm callback clears the existing binding and then
                        // opens the bind screen, so an existing binding is never dropped without
                        // confirmation.
                        DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.already_bind_sensor_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothLeManager.getInstance().getmBleDirection().resetBleBind();
                                startActivity(BleBindActivity.class);
                            }
                        });
                    } else {
                        startActivity(BleBindActivity.class);
                    }

                    break;
                case R.id.pc_activity_tv: // 活动
                    Toolkits.MobclickAgentEvent(mContext, "Personal", "Activity");
                    activity();
                    break;
                case R.id.pc_login_ll: // 退出登录
                    // Logout records no analytics event, unlike the other entries.
                    DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish() only schedules teardown, so clearing has_login and opening
                            // the login screen still run on this instance.
                            finish();
                            SPUtils.put(mContext, "has_login", false);
                            startActivity(LoginActivity.class);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Sends the stored user_name as both user_nick and phone_num. The JSON is UTF-8 encoded,
     * RSA-encrypted with the embedded public key, Base64-encoded, URL-encoded, and appended to the activity
     * URL. Any failure is only printed, and no page opens.
     */
    private void activity() {
        JSONObject object = new JSONObject();
        String name = (String) SPUtils.get(this, "user_name", "");
        // Both fields carry the same stored name; with no name saved, both are empty strings.
        object.put("user_nick", name);
        object.put("phone_num", name);
        try {
            byte[] encryptByte = RSAUtils.encryptData(object.toJSONString().getBytes(Charset.forName("UTF-8"))
                    , RSAUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGWA0MEfNwVaPmIvCPSPCxZJDRgjhfrbC6pDYCrRFf5SE6KI5tcNO4pHzmZH5ZwUXO4NkGsg0KzrZLE18uRdhhSg0hfWYy2W/tTOfzJwuf5zLZtjDWAT0GHI/YkjdEyJ4IE+4Cnh3G7lYVeqDxjkmyt6DmJXYEdo1YRIEDiDwR7wIDAQAB"));
            String afterEncrypt = Base64Utils.encode(encryptByte);
            // Base64 output can contain '+', '/' and '=', so it is URL-encoded before being
            // appended directly, with no separator added here.
            String url = Api.HTTP_ACTIVITY_URL + URLEncoder.encode(afterEncrypt, "UTF-8");
            // Opens with an empty title.
            SimpleWebActivity.start(mContext, url, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
