/*
 * Builds the navigation settings screen in two phases: onCreate first copies stored values into
 * the widgets, then attaches listeners that write each later change back. The voice volume, camera
 * flag, traffic flag and chosen app index live in GloableConfig or go through SystemAPI, while the
 * four route preferences are booleans in SPUtils. The cost-first and no-highway route boxes each
 * exclude highway-first, and checking one side unchecks the other. The app picker offers the
 * built-in entry plus each detected map app and stores the pick as index 0, 1 or 2. onResume and
 * onPause report page time to analytics.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * ① 设置导航路径偏好：避免拥堵、通行费用优先、不走高速、高速优先
 * ② 设置导航时候的提示语音音量大小
 * ③ 设置是否显示电子狗与路况信息
 * 该功能相关TRAFFIC_INFO——--0--无，1--有
 * ④ 选择使用的导航应用
 */
public class DriveSetNaviActivity extends CenterTitleActivity implements View.OnClickListener {
    //声音大小拖动条
    private SeekBar naviSeekbar;
    //展示是否显示行车信息的按钮
    private SwitchButton edogCameraSb;
    /**
     * Road-condition switch, backed by TRAFFIC_INFO only.
     */
    private SwitchButton naviRoadSb;
    //避免拥堵
    private CheckBox jamCb;
    //通行费用优先
    private CheckBox moneyCb;
    private CheckBox noHighWayCb;
    private CheckBox highWayCb;
    private TextView appTv;
    private LinearLayout appLL;
    /**
     * Filled once in onCreate. The first entry is always jimuNaviStr, then gaodeNaviStr and
     * baiduNaviStr only if their packages are installed. A dialog position is therefore an index
     * into this list, not the stored app index.
     */
    private List<String> applist = new ArrayList<>();
    private String jimuNaviStr = "星途导航（高德定制）";
    private String baiduNaviStr = "百度导航";
    private String gaodeNaviStr = "高德导航";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setCenterTitle(getString(R.string.drive_set_main_navi));
        naviSeekbar = (SeekBar) loadView(R.id.set_navi_volum_seekbar);
        // setProgress clamps the stored value to the bar's 0..max range, so an out-of-range stored
        // volume shows as 0 or max without being rewritten.
        int naviVoice = GloableConfig.getInstance().getNaviVoiceVolume();
        naviSeekbar.setProgress(naviVoice);
        naviSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Saving only when the drag ends sends one volume value per gesture rather than one
            // per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动停止的时候设置音量的大小
                SystemAPI.instance().setNaviVoiceVolume(seekBar.getProgress());
            }
        });

        edogCameraSb = (SwitchButton) loadView(R.id.set_switch_edog);
        naviRoadSb = (SwitchButton) loadView(R.id.set_switch_navi);
        int traffic = GloableConfig.getInstance().getIntValue(ConfigEnum.TRAFFIC_INFO);
        int camera = GloableConfig.getInstance().getIntValue(ConfigEnum.CAMERA_INFO);
        // Only 0 counts as off; any other stored value shows the switch as on.
        if (camera == 0) {
            edogCameraSb.setOpened(false);
        } else {
            edogCameraSb.setOpened(true);
        }
        edogCameraSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                edogCameraSb.setOpened(true);
                // The camera switch writes both TRAFFIC_INFO and CAMERA_INFO, so the road switch
                // is redrawn to match; the road switch below writes only TRAFFIC_INFO.
                naviRoadSb.setOpened(true);
                SystemAPI.instance().setTrafficInfo(1);
                SystemAPI.instance().setCameraInfo(1);
                Toolkits.MobclickAgentEvent(mContext, "Set", "CameraDogOn");
            }

            @Override
            public void toggleToOff(View view) {
                edogCameraSb.setOpened(false);
                naviRoadSb.setOpened(false);
                SystemAPI.instance().setTrafficInfo(0);
                SystemAPI.instance().setCameraInfo(0);
                Toolkits.MobclickAgentEvent(mContext, "Set", "CameraDogOff");
            }
        });
        // Restored after the camera listener is set, but from the value read before any toggle, so
        // the two switches can start in different states.
        if (traffic == 0) {
            naviRoadSb.setOpened(false);
        } else {
            naviRoadSb.setOpened(true);
        }
        naviRoadSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                naviRoadSb.setOpened(true);
                SystemAPI.instance().setTrafficInfo(1);
                Toolkits.MobclickAgentEvent(mContext, "Set", "RoadConditionOn");
            }

            @Override
            public void toggleToOff(View view) {
                naviRoadSb.setOpened(false);
                SystemAPI.instance().setTrafficInfo(0);
                Toolkits.MobclickAgentEvent(mContext, "Set", "RoadConditionOff");
            }
        });
        jamCb = (CheckBox) loadView(R.id.drive_set_main_navi_route0);
        moneyCb = (CheckBox) loadView(R.id.drive_set_main_navi_route1);
        noHighWayCb = (CheckBox) loadView(R.id.drive_set_main_navi_route2);
        highWayCb = (CheckBox) loadView(R.id.drive_set_main_navi_route3);
        // Defaults apply when a key was never saved: avoid-jam true, cost-first false, no-highway
        // false, highway-first true. The stored value is unboxed from Boolean.
        boolean isJam = (Boolean) SPUtils.get(this, "route_jam", true);
        if (isJam) {
            jamCb.setChecked(true);
        } else {
            jamCb.setChecked(false);
        }
        boolean isMoney = (Boolean) SPUtils.get(this, "route_money", false);
        if (isMoney) {
            moneyCb.setChecked(true);
        } else {
            moneyCb.setChecked(false);
        }
        boolean isNoHighWay = (Boolean) SPUtils.get(this, "route_no_highway", false);
        if (isNoHighWay) {
            noHighWayCb.setChecked(true);
        } else {
            noHighWayCb.setChecked(false);
        }
        boolean isHighWay = (Boolean) SPUtils.get(this, "route_highway", true);
        if (isHighWay) {
            highWayCb.setChecked(true);
        } else {
            highWayCb.setChecked(false);
        }
        // Listeners are attached only after all four boxes are restored, so restoring state in
        // onCreate never writes back to SPUtils. Avoid-jam is independent and does not touch the
        // other boxes.
        jamCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //保存参数，避免拥堵
                    SPUtils.put(mContext, "route_jam", true);
                } else {
                    SPUtils.put(mContext, "route_jam", false);
                }
            }
        });
        moneyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Unchecking highWayCb fires its own listener with false, which also writes
                    // route_highway false before the explicit write below.
                    highWayCb.setChecked(false);
                    SPUtils.put(mContext, "route_money", true);
                    SPUtils.put(mContext, "route_highway", false);

                } else {
                    SPUtils.put(mContext, "route_money", false);
                }
            }
        });
        noHighWayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    highWayCb.setChecked(false);
                    SPUtils.put(mContext, "route_highway", false);
                    SPUtils.put(mContext, "route_no_highway", true);
                } else {
                    SPUtils.put(mContext, "route_no_highway", false);
                }
            }
        });
        highWayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Each setChecked(false) here runs the other box's listener, which writes its
                    // false value. For example, with cost-first checked, checking highway-first
                    // leaves route_money false and route_highway true.
                    moneyCb.setChecked(false);
                    noHighWayCb.setChecked(false);
                    SPUtils.put(mContext, "route_no_highway", false);
                    SPUtils.put(mContext, "route_highway", true);
                    SPUtils.put(mContext, "route_money", false);
                } else {
                    SPUtils.put(mContext, "route_highway", false);
                }
            }
        });
        appTv = (TextView) loadView(R.id.drive_set_main_navi_app_tv);
        appLL = (LinearLayout) loadView(R.id.drive_set_main_navi_app_ll);
        appLL.setOnClickListener(this);
        applist.add(jimuNaviStr);
        // Availability is tested by package name, so the list reflects what is installed at the
        // time onCreate runs.
        if (AppUtils.isAppAvilible(this, "com.autonavi.minimap")) {
            applist.add(gaodeNaviStr);
        }
        if (AppUtils.isAppAvilible(this, "com.baidu.BaiduMap")) {
            applist.add(baiduNaviStr);
        }
        int naviApp = GloableConfig.getInstance().getNaviApp();
        // Any value other than 0, 1 or 2 leaves appTv with the text from the layout.
        switch (naviApp) {
            case 0:
                appTv.setText(jimuNaviStr);
                break;
            case 1:
                appTv.setText(gaodeNaviStr);
                break;
            case 2:
                appTv.setText(baiduNaviStr);
                break;
        }

    }

    /**
     * Converts applist to an array on each call so the click handler can map a position back to a
     * label.
     */
    private void showAppListDialog() {
        final String[] appList = applist.toArray(new String[applist.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(appList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matching on the label rather than the position keeps the stored index stable
                // whichever apps are installed. For example, if only the Baidu app is present the
                // list is [jimuNaviStr, baiduNaviStr], so which=1 stores 2.
                String name = appList[which];
                appTv.setText(name);
                if (name.equals(jimuNaviStr)) {
                    GloableConfig.getInstance().setNaviApp(0);
                } else if (name.equals(gaodeNaviStr)) {
                    // The hint toast appears only when an external app is chosen, not for the
                    // built-in entry.
                    Toolkits.showToast(mContext, R.string.drive_set_main_navi_mode_hint);
                    GloableConfig.getInstance().setNaviApp(1);
                } else if (name.equals(baiduNaviStr)) {
                    Toolkits.showToast(mContext, R.string.drive_set_main_navi_mode_hint);
                    GloableConfig.getInstance().setNaviApp(2);
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_set_navi;
    }

    @Override
    public void onClick(View view) {
        // appLL is the only view registered with this listener, so only the app row opens the
        // picker.
        switch (view.getId()) {
            case R.id.drive_set_main_navi_app_ll:
                showAppListDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below so analytics can time how long the page is
        // visible.
        MobclickAgent.onPause(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
