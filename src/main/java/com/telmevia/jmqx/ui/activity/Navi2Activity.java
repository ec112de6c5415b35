/*
 * Runs the in-app driving navigation screen on an AMap navigation view: it gets one location fix,
 * lets the user search a destination, and asks the MapNaviListener singleton to calculate routes
 * using the stored route preferences. When the result callback arrives, up to three candidate
 * routes are drawn and described on cards. Picking a card highlights that route, and the start
 * button hands its card index back to MapNaviListener. During navigation the same activity
 * receives callbacks and shows turn distance, lanes, junction images, cameras and ADAS warnings.
 * The flag isStartNavi, the overlay map keyed by path id, the routeIds array and the selected
 * index routeId tie these steps together. The expected order of calls is search, calculate,
 * result, select, then start.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.RouteOverLay;
import com.telmevia.adas.Constants;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.MapUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.ui.viewholder.AMapSearchViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * Registers itself for navigation callbacks in initMapNaviView and for ADAS updates in initView;
 * only the ADAS registration is removed again in onDestroy.
 */
public class Navi2Activity extends Activity implements View.OnClickListener, AMapSearchViewHolder.OnSearchListener, AMapLocationListener, MapNaviListener.MapNaviCallback, AMapNaviViewListener, AdasInfoManager.AdasInfoListener {

    /**
     * Static, so a location from an earlier instance of this screen is kept; it is the origin of
     * every route calculation and is overwritten by each successful fix.
     */
    private static LatLng startLatLng;
    private RelativeLayout adasInfoRl;
    private TextView secText;
    private ImageView warningCar;
    private ImageView warningLeft;
    private ImageView warningRight;

    private AMap aMap;
    private AMapNaviView mAMapNaviView;

    private ImageView backLeftIv;
    private ImageView backRightIv;
    private ImageView routeBackIv;

    private LinearLayout searchIv;
    private TextView tv_address;
    private TextView routeChoiceTv;
    private LinearLayout routeChoiceLL;
    private LinearLayout routeLL;
    private LinearLayout routeItemLL;
    private LinearLayout rl_route_item_one;
    private LinearLayout rl_route_item_two;
    private LinearLayout rl_route_item_three;

    private TextView tv_line_one;
    private TextView tv_line_two;
    private TextView tv_line_three;
    private TextView tv_mile_one;
    private TextView tv_mile_two;
    private TextView tv_mile_three;
    private TextView tv_time_one;
    private TextView tv_time_two;
    private TextView tv_time_three;
    private TextView tv_title_one;
    private TextView tv_title_two;
    private TextView tv_title_three;
    private LinearLayout ll_route_item;

    private ImageView startNaviBtn;
    private ImageView stopNaviBtn;
    private ImageView backToCarBtn;
    private ImageView outIv;
    private ImageView trafficIv;
    private ImageView zoomPlusIv;
    private ImageView zoomMinusIv;
    private TextView naviCarSpeedTv;
    private TextView naviLimitSpeedTv;
    private RelativeLayout naviInfoLeftRl;
    private LinearLayout limitSpeedLL;
    private TextView naviInfoNextRoadDisTv;
    private TextView naviInfoNextRoadNameTv;
    private TextView naviInfoLeftTv;
    private TextView naviCurrentRoadNameTv;
    private DriveWayView driveWayView;
    private AMapSearchViewHolder searchViewHolder;
    private ImageView cameraIv;
    private ImageView naviCrossIv;
    private NextTurnTipView nextTurnTipView;
    private LinearLayout ll_icon_scale;
    private LinearLayout ll_icon_status;
    private Context mContext;
    private ProgressDialog progressDialog;
    private LinearLayout ll_bottom_navi_ing;
    private SwitchButton sb_jam_status;
    private SwitchButton sb_no_highway_status;
    private SwitchButton sb_money_status;
    private SwitchButton sb_highway_status;

    private AMapLocationClient mlocationClient;
    private Marker myLocationMarker;
    /**
     * True from onNavigating until cancelNaviModel. While it is set, location fixes are ignored,
     * and unlocking the map shows the stop button instead of the back-to-car button.
     */
    private boolean isStartNavi = false;
    /**
     * Makes only the first successful fix move the camera.
     */
    private boolean isFirstLocation = false;
    /**
     * Mirrors the last onLockMap value; the stop button re-locks the map only while this is false.
     */
    private boolean isLockMap = true;

    /**
     * Keyed by path id from the calculation result, not by card position 0 to 2, so lookups must
     * go through routeIds.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();

    /**
     * Strategy code returned by MapNaviListener.strategyConvert from the four stored preferences.
     */
    private int strategyFlag = 0;
    /**
     * Passed to MapUtils.setTransparency and incremented after each call, so every highlight gets
     * a larger value than the one before.
     */
    private int zIndex = 1;
    /**
     * Card index (0, 1 or 2) of the selected route, not a path id; reset to 0 on every new result.
     */
    private int routeId;
    /**
     * Path ids from the latest onCalculateMultipleRoutesSuccess, in card order; null until the
     * first result arrives.
     */
    private int[] routeIds;
    /**
     * Length, time and step count of the routes in card order; the step counts are what the label
     * rules compare for the traffic-light title.
     */
    private int mileOne;
    private int mileTwo;
    private int mileThree;
    private int timeOne;
    private int timeTwo;
    private int timeThree;
    private int lightOne;
    private int lightTwo;
    private int lightThree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi2);
        mContext = this;
        // The navi view is set up before initView, because initView attaches the next-turn view to
        // it and may call onNavigating, which uses it.
        initMapNaviView(savedInstanceState);
        initView();
        initLocation();
    }

    /**
     * Unchecked cast: the variable the caller assigns to picks V, so a mismatched view type only
     * fails with a ClassCastException at that assignment.
     */
    public <V extends View> V loadView(int id) {
        return (V) findViewById(id);
    }

    public void onBackButtonClick(View view) {
        exit();
    }

    /**
     * Every way off this screen goes through here, so DriveAndNaviActivity is always launched with
     * isBackToHere set to true.
     */
    private void exit() {
        this.finish();
        Intent intent = new Intent(this, DriveAndNaviActivity.class);
        intent.putExtra("isBackToHere", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default finish cannot close the screen without launching
        // DriveAndNaviActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AMapNaviView has to receive the activity lifecycle calls, so resume, pause and destroy
        // are forwarded to it.
        mAMapNaviView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ADAS listener so the manager stops calling into this destroyed activity.
        AdasInfoManager.getInstance().setAdasInfoListener(null);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mAMapNaviView.onDestroy();
    }

    private void initMapNaviView(Bundle savedInstanceState) {
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The view's onCreate must get the saved state before its options are set or its map is
        // read.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setViewOptions(MapUtils.getAmapNaviViewOptions(this,mAMapNaviView,false));
        mAMapNaviView.setNaviMode(0);
        mAMapNaviView.setTrafficLine(true);
        // 恢复牵引状态
        mAMapNaviView.recoverLockMode();
        mAMapNaviView.setAMapNaviViewListener(this);
        aMap = mAMapNaviView.getMap();
        // Starts at zoom level 17; the zoom buttons later change it one level at a time from the
        // current camera.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        // Route results and navigation events for this screen arrive through this callback.
        MapNaviListener.getInstance().setMapNaviCallback(this);
    }

    private void initView() {
        backLeftIv = loadView(R.id.navi_back_left_iv);
        backRightIv = loadView(R.id.navi_back_iv);
        naviCrossIv = loadView(R.id.navi_show_cross_iv);
        nextTurnTipView = loadView(R.id.navi_nextturn_view);
        driveWayView = loadView(R.id.navi_driveway_view);
        // Lets the navi view drive the next-turn widget instead of the activity updating it.
        mAMapNaviView.setLazyNextTurnTipView(nextTurnTipView);

        searchViewHolder = new AMapSearchViewHolder(this, this);
        searchIv = loadView(R.id.navi_destination_ll);
        searchIv.setOnClickListener(this);
        tv_address = loadView(R.id.tv_address);

        routeBackIv = loadView(R.id.navi_route_back_iv);
        routeChoiceTv = loadView(R.id.navi_route_choice_tv);
        routeBackIv.setOnClickListener(this);
        routeChoiceTv.setOnClickListener(this);
        routeLL = loadView(R.id.rl_start_navi);
        routeItemLL = loadView(R.id.ll_route_item);
        routeChoiceLL = loadView(R.id.ll_route_choice);
        tv_line_one = loadView(R.id.tv_line_one);
        tv_line_two = loadView(R.id.tv_line_two);
        tv_line_three = loadView(R.id.tv_line_three);
        tv_title_one = loadView(R.id.tv_title_one);
        tv_title_two = loadView(R.id.tv_title_two);
        tv_title_three = loadView(R.id.tv_title_three);
        tv_mile_one = loadView(R.id.tv_mile_one);
        tv_mile_two = loadView(R.id.tv_mile_two);
        tv_mile_three = loadView(R.id.tv_mile_three);
        tv_time_one = loadView(R.id.tv_time_one);
        tv_time_two = loadView(R.id.tv_time_two);
        tv_time_three = loadView(R.id.tv_time_three);
        ll_route_item = loadView(R.id.ll_route_item);
        rl_route_item_one = loadView(R.id.rl_route_item_one);
        rl_route_item_two = loadView(R.id.rl_route_item_two);
        rl_route_item_three = loadView(R.id.rl_route_item_three);

        // Raises the route card list above its siblings so other views do not cover it.
        ll_route_item.bringToFront();
        rl_route_item_one.setOnClickListener(this);
        rl_route_item_two.setOnClickListener(this);
        rl_route_item_three.setOnClickListener(this);

        startNaviBtn = loadView(R.id.btn_start_navi);
        startNaviBtn.setOnClickListener(this);
        stopNaviBtn = loadView(R.id.btn_stop_navi);
        stopNaviBtn.setOnClickListener(this);
        backToCarBtn = loadView(R.id.navi_back_to_car_btn);
        backToCarBtn.setOnClickListener(this);
        outIv = loadView(R.id.navi_out_iv);
        outIv.setOnClickListener(this);
        trafficIv = loadView(R.id.navi_traffic_iv);
        zoomPlusIv = loadView(R.id.navi_plus_iv);
        zoomMinusIv = loadView(R.id.navi_minus_iv);
        trafficIv.setOnClickListener(this);
        zoomPlusIv.setOnClickListener(this);
        zoomMinusIv.setOnClickListener(this);
        cameraIv = loadView(R.id.navi_camera_iv);
        naviCarSpeedTv = loadView(R.id.navi_car_speed_iv);
        naviLimitSpeedTv = loadView(R.id.navi_limit_speed_iv);
        naviInfoLeftRl = loadView(R.id.navi_info_left_rl);
        naviInfoNextRoadDisTv = loadView(R.id.navi_left_next_road_distance_tv);
        naviInfoNextRoadNameTv = loadView(R.id.navi_left_next_road_name_tv);
        naviInfoLeftTv = loadView(R.id.navi_left_info_tv);
        limitSpeedLL = loadView(R.id.navi_limit_speed_ll);
        naviCurrentRoadNameTv = loadView(R.id.navi_current_road_name_tv);
        adasInfoRl = loadView(R.id.navi_adas_icon_rl);
        secText = loadView(R.id.navi_adas_sec_tv);
        warningCar = loadView(R.id.navi_adas_icon_car_iv);
        warningRight = loadView(R.id.navi_adas_icon_right_line_iv);
        warningLeft = loadView(R.id.navi_adas_icon_left_line_iv);
        // From here on, ADAS updates can arrive, so the views they touch must already be loaded
        // above.
        AdasInfoManager.getInstance().setAdasInfoListener(this);

        initSwitchBtn();

        // Shown by startNaviModel and dismissed on either the success or the failure callback; the
        // user can also cancel it by tapping outside or pressing back.
        progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("规划路径中...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);

        // If MapNaviListener is already navigating when the screen opens, the UI goes straight to
        // its navigating layout.
        if (MapNaviListener.getInstance().isStartingNavi()) {
            onNavigating();
        }
        // Fallback origin from the device state, used only when no earlier location exists; it is
        // also passed to the search holder as its start point.
        if (startLatLng == null && SystemAPI.instance().getStateInfo() != null) {
            double lat = SystemAPI.instance().getStateInfo().getLatitude();
            double lon = SystemAPI.instance().getStateInfo().getLongitude();
            startLatLng = new LatLng(lat, lon);
            searchViewHolder.pushStartPoint(startLatLng);
        }
        MobclickAgent.onEvent(mContext, "Navigation");
    }

    /**
     * 偏好设置对象
     */
    private void initSwitchBtn() {
        // Defaults are jam on, money off, no-highway off, highway on; startNaviModel reads the
        // same keys with the same defaults, so the two places must agree.
        sb_jam_status = loadView(R.id.sb_jam_status);
        sb_money_status = loadView(R.id.sb_money_status);
        sb_no_highway_status = loadView(R.id.sb_no_highway_status);
        sb_highway_status = loadView(R.id.sb_highway_status);
        boolean isJam = (boolean) SPUtils.get(this, "route_jam", true);
        if (isJam) {
            sb_jam_status.setOpened(true);
        } else {
            sb_jam_status.setOpened(false);
        }
        boolean isMoney = (boolean) SPUtils.get(this, "route_money", false);
        if (isMoney) {
            sb_money_status.setOpened(true);
        } else {
            sb_money_status.setOpened(false);
        }
        boolean isNoHighWay = (boolean) SPUtils.get(this, "route_no_highway", false);
        if (isNoHighWay) {
            sb_no_highway_status.setOpened(true);
        } else {
            sb_no_highway_status.setOpened(false);
        }
        boolean isHighWay = (boolean) SPUtils.get(this, "route_highway", true);
        if (isHighWay) {
            sb_highway_status.setOpened(true);
        } else {
            sb_highway_status.setOpened(false);
        }

        // Each toggle is written to preferences at once; the stored values are read again only
        // when the next route is calculated.
        sb_jam_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_jam_status.setOpened(true);
                SPUtils.put(mContext, "route_jam", true);
            }
            @Override
            public void toggleToOff(View view) {
                sb_jam_status.setOpened(false);
                SPUtils.put(mContext, "route_jam", false);
            }
        });
        // Turning money on also turns highway off, both on screen and in storage; turning it off
        // clears only its own key.
        sb_money_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_money_status.setOpened(true);
                sb_highway_status.setOpened(false);
                SPUtils.put(mContext, "route_money", true);
                SPUtils.put(mContext, "route_highway", false);
            }
            @Override
            public void toggleToOff(View view) {
                sb_money_status.setOpened(false);
                SPUtils.put(mContext, "route_money", false);
            }
        });
        // Turning no-highway on turns highway off the same way; turning it off leaves highway
        // unchanged.
        sb_no_highway_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_no_highway_status.setOpened(true);
                sb_highway_status.setOpened(false);
                SPUtils.put(mContext, "route_highway", false);
                SPUtils.put(mContext, "route_no_highway", true);
            }
            @Override
            public void toggleToOff(View view) {
                sb_no_highway_status.setOpened(false);
                SPUtils.put(mContext, "route_no_highway", false);
            }
        });
        // Highway on clears both money and no-highway. For example, highway on and then money on
        // leaves money true and highway false, and turning highway back on resets money to false.
        sb_highway_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_highway_status.setOpened(true);
                sb_money_status.setOpened(false);
                sb_no_highway_status.setOpened(false);
                SPUtils.put(mContext, "route_no_highway", false);
                SPUtils.put(mContext, "route_highway", true);
                SPUtils.put(mContext, "route_money", false);
            }
            @Override
            public void toggleToOff(View view) {
                sb_highway_status.setOpened(false);
                SPUtils.put(mContext, "route_highway", false);
            }
        });
    }

    private void initLocation() {
        // Creates the client only once per instance; since onLocationChanged stops it after the
        // first good fix, the screen gets a single fix.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mlocationClient.setLocationOption(MapUtils.getDefaultOption());
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //开始定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops navigation: the UI goes back to search mode, the route lines are cleared only
            // if isStartNavi was set, and then MapNaviListener stops navigating.
            case R.id.navi_out_iv:
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "StopNavi");
                this.offNavigate();
                this.cancelNaviModel();
                MapNaviListener.getInstance().stopNavi();
                break;
            case R.id.navi_route_back_iv:
                // Back arrow on the route panel: if the preference panel is open it returns to the
                // card list; otherwise it closes the route panel and shows the search bar again.
                if (routeChoiceLL.isShown()) {
                    routeChoiceLL.setVisibility(View.GONE);
                    routeItemLL.setVisibility(View.VISIBLE);
                } else {
                    routeLL.setVisibility(View.GONE);
                    searchIv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.navi_route_choice_tv:
                routeChoiceLL.setVisibility(View.VISIBLE);
                routeItemLL.setVisibility(View.GONE);
                break;
            // The card branches differ only in index: the chosen card turns blue with white text,
            // the others turn milk-white with grey titles and distances and 80% transparent times.
            case R.id.rl_route_item_one:
                rl_route_item_one.setBackgroundColor(getResources().getColor(R.color.blue));
                rl_route_item_two.setBackgroundColor(getResources().getColor(R.color.white_milk));
                rl_route_item_three.setBackgroundColor(getResources().getColor(R.color.white_milk));
                tv_title_one.setTextColor(getResources().getColor(R.color.white));
                tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
                tv_title_three.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_one.setTextColor(getResources().getColor(R.color.white));
                tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_three.setTextColor(getResources().getColor(R.color.gray_color));
                tv_time_one.setTextColor(getResources().getColor(R.color.white));
                tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
                tv_time_three.setTextColor(getResources().getColor(R.color.transparent_80));
                // Highlights the overlay stored under the first card's path id, gives it the next
                // zIndex value and records the card index.
                MapUtils.setTransparency(routeOverlays, routeIds[0], zIndex++);
                routeId = 0;
                mAMapNaviView.displayOverview();
                break;
            case R.id.rl_route_item_two:
                rl_route_item_one.setBackgroundColor(getResources().getColor(R.color.white_milk));
                rl_route_item_two.setBackgroundColor(getResources().getColor(R.color.blue));
                rl_route_item_three.setBackgroundColor(getResources().getColor(R.color.white_milk));
                tv_title_one.setTextColor(getResources().getColor(R.color.gray_color));
                tv_title_two.setTextColor(getResources().getColor(R.color.white));
                tv_title_three.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_one.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_two.setTextColor(getResources().getColor(R.color.white));
                tv_mile_three.setTextColor(getResources().getColor(R.color.gray_color));
                tv_time_one.setTextColor(getResources().getColor(R.color.transparent_80));
                tv_time_two.setTextColor(getResources().getColor(R.color.white));
                tv_time_three.setTextColor(getResources().getColor(R.color.transparent_80));
                MapUtils.setTransparency(routeOverlays, routeIds[1], zIndex++);
                routeId = 1;
                mAMapNaviView.displayOverview();
                break;
            case R.id.rl_route_item_three:
                rl_route_item_one.setBackgroundColor(getResources().getColor(R.color.white_milk));
                rl_route_item_two.setBackgroundColor(getResources().getColor(R.color.white_milk));
                rl_route_item_three.setBackgroundColor(getResources().getColor(R.color.blue));
                tv_title_one.setTextColor(getResources().getColor(R.color.gray_color));
                tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
                tv_title_three.setTextColor(getResources().getColor(R.color.white));
                tv_mile_one.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
                tv_mile_three.setTextColor(getResources().getColor(R.color.white));
                tv_time_one.setTextColor(getResources().getColor(R.color.transparent_80));
                tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
                tv_time_three.setTextColor(getResources().getColor(R.color.white));
                MapUtils.setTransparency(routeOverlays, routeIds[2], zIndex++);
                routeId = 2;
                mAMapNaviView.displayOverview();
                break;
            // Removes every drawn route except the selected one, comparing overlay keys to
            // routeIds[routeId] because the keys are path ids.
            case R.id.btn_start_navi:
                for (int i = 0; i < routeOverlays.size(); i++) {
                    int key = routeOverlays.keyAt(i);
                    if (key != routeIds[routeId]) { // 不是选中的路线，ID均不相同
                        routeOverlays.get(key).removeFromMap();
                    }
                }
                onNavigating();
                // Passes the card index, not the path id, to MapNaviListener.
                MapNaviListener.getInstance().startNavi(routeId);
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "StartNavi");
                // This activity finishes right after starting; navigation itself is held by
                // MapNaviListener.
                this.exit();
                break;
            case R.id.btn_stop_navi:
                // The stop button is only made visible while the map is unlocked during navigation
                // (see onLockMap), so pressing it re-locks the map.
                if (!isLockMap) {
                    mAMapNaviView.recoverLockMode();
                }
                break;
            case R.id.navi_back_to_car_btn:
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "BacktoCar");
                mAMapNaviView.recoverLockMode();
                break;
            case R.id.navi_traffic_iv:
                // Flips the traffic layer and sets the icon to match the new state.
                if (mAMapNaviView.isTrafficLine()){
                    mAMapNaviView.setTrafficLine(false);
                    trafficIv.setImageResource(R.drawable.navi_traffice_off);
                } else {
                    mAMapNaviView.setTrafficLine(true);
                    trafficIv.setImageResource(R.drawable.navi_traffice_on);
                }
                break;
            case R.id.navi_plus_iv:
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "ZoomIn");
                // Zooms one level in from the current camera zoom; no bound is applied here.
                float zoomPlusSize = aMap.getCameraPosition().zoom;
                aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomPlusSize + 1));
                break;
            case R.id.navi_minus_iv:
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "ZoomOut");
                float zoomMinusSize = aMap.getCameraPosition().zoom;
                aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomMinusSize - 1));
                break;
            case R.id.navi_destination_ll:
                // Setting 1 or 2 opens the matching external map app when its package is
                // installed; any other value, or a missing app, opens the in-app search with the
                // current address text.
                int naviApp = GloableConfig.getInstance().getNaviApp();
                if (naviApp == 1 && AppUtils.isAppAvilible(this, "com.autonavi.minimap")) {
                    // The screen is left before the external app is started, so a failed start,
                    // caught below, still leaves this activity closed.
                    this.exit();
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uri = Uri.parse("androidamap://navi?");
                        intent.setData(uri);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (naviApp == 2 && AppUtils.isAppAvilible(this, "com.baidu.BaiduMap")) {
                    this.exit();
                    try{
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map?"));
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toolkits.MobclickAgentEvent(mContext, "Navigation", "Destination");
                    searchViewHolder.show(tv_address.getText().toString());
                }
                break;
        }
    }

    /**
     * Switches the UI to navigating: the route panel and search bar are hidden and the map is
     * re-locked to follow the car.
     */
    private void onNavigating(){
        isStartNavi = true;
        backRightIv.setVisibility(View.VISIBLE);
        backLeftIv.setVisibility(View.GONE);
        routeLL.setVisibility(View.GONE);
        searchIv.setVisibility(View.GONE);
        backToCarBtn.setVisibility(View.INVISIBLE);
        mAMapNaviView.recoverLockMode();
    }

    /**
     * Reverses the navigating layout but leaves isStartNavi alone; both callers follow it with
     * cancelNaviModel, which resets the flag.
     */
    private void offNavigate(){
        backRightIv.setVisibility(View.GONE);
        backLeftIv.setVisibility(View.VISIBLE);
        naviCurrentRoadNameTv.setVisibility(View.GONE);
        naviInfoLeftRl.setVisibility(View.GONE);
        stopNaviBtn.setVisibility(View.GONE);
        searchIv.setVisibility(View.VISIBLE);
        mAMapNaviView.recoverLockMode();
    }

    private void initLocationMarker(){
        // Requires startLatLng to be set; the only caller sets it just before.
        myLocationMarker = aMap.addMarker(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_car)));
        myLocationMarker.setVisible(true);
    }

    /**
     * Moves the centre without changing zoom; null is ignored.
     */
    private void showMyLocation(LatLng ll){
        if(ll != null){
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        //可在其中解析amapLocation获取相应内容。
        if (isStartNavi) return;
        // Error code 0 means the fix succeeded.
        if (amapLocation.getErrorCode() == 0) {
            Log.e("navi", "amapLocation.getCity()=" + amapLocation.getCity());
            // The city lets the search holder limit place searches to where the user is.
            if (searchViewHolder != null && amapLocation.getCity() != null)
                searchViewHolder.setCityCode(amapLocation.getCity());
            startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            if (!isFirstLocation){
                isFirstLocation = true;
                showMyLocation(startLatLng);
            }
            // One good fix is enough, so updates stop here.
            mlocationClient.stopLocation();
            // The marker is created only when none exists; clearRouteLines sets it back to null.
            if (myLocationMarker == null){
                initLocationMarker();
            }
        } else {
            if (amapLocation.getErrorCode() == 13
                    || amapLocation.getErrorCode() == 4) {
            } else if (amapLocation.getErrorCode() == 11) {
            }
        }
    }

    /**
     * Looks the path up by its id; an id with no path draws nothing and leaves no entry in
     * routeOverlays.
     */
    private void drawNaviRoute(int routeAppInt) {
        AMapNaviPath path = MapNaviListener.getInstance().getNaviPaths().get(routeAppInt);
        if (path == null) {
            return;
        }
        RouteOverLay routeOverLay = new RouteOverLay(aMap, path, mContext);
        routeOverLay.setTrafficLine(true);
        RouteOverlayOptions op = new RouteOverlayOptions();
        // Each traffic state gets its own texture, so the line shows congestion along the route.
        op.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_green));
        op.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_slow));
        op.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_bad));
        op.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_grayred));
        op.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_no));
        op.setArrowOnTrafficRoute(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_aolr));
        routeOverLay.setRouteOverlayOptions(op);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drive_start_icon);
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.drive_end_icon);
        // The start and end icons are scaled to 120 by 120 pixels; the decoded originals are
        // recycled because only the scaled copies are handed to the overlay.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        Bitmap thumb1 = Bitmap.createScaledBitmap(bmp1, 120, 120, true);
        bmp.recycle();
        bmp1.recycle();
        routeOverLay.setStartPointBitmap(thumb);
        routeOverLay.setEndPointBitmap(thumb1);
        routeOverLay.addToMap();
        // Every route is first drawn at 0.40 transparency; the selected route is changed
        // afterwards through MapUtils.setTransparency.
        routeOverLay.setTransparency(0.40f);
        routeOverlays.put(routeAppInt, routeOverLay);
    }

    /**
     * 设置驾车导航路线策略
     */
    private void setDriveRouteStrategy(int[] routeId) {
        // Card one starts highlighted. Only arrays of length 1, 2 or 3 fill the cards; any other
        // length leaves them as they were.
        rl_route_item_one.setBackgroundColor(getResources().getColor(R.color.blue));
        rl_route_item_two.setBackgroundColor(getResources().getColor(R.color.white_milk));
        rl_route_item_three.setBackgroundColor(getResources().getColor(R.color.white_milk));
        // return 1 route
        if (routeId.length == 1) {
            // Each path is fetched by its id from MapNaviListener; a single route is always titled
            // route_push.
            mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
            timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
            lightOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
            rl_route_item_one.setVisibility(View.VISIBLE);
            rl_route_item_two.setVisibility(View.GONE);
            rl_route_item_three.setVisibility(View.GONE);
            tv_title_one.setText(R.string.route_push);
            tv_mile_one.setText(Toolkits.getKm(mileOne));
            tv_mile_one.setTextColor(getResources().getColor(R.color.white));
            tv_time_one.setText(Toolkits.getTime(timeOne));
            tv_time_one.setTextColor(getResources().getColor(R.color.white));
            tv_title_one.setTextColor(getResources().getColor(R.color.white));
            tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_title_three.setTextColor(getResources().getColor(R.color.gray_color));
            tv_mile_one.setTextColor(getResources().getColor(R.color.white));
            tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_mile_three.setTextColor(getResources().getColor(R.color.gray_color));
            tv_time_one.setTextColor(getResources().getColor(R.color.white));
            tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
            tv_time_three.setTextColor(getResources().getColor(R.color.transparent_80));
        }
        // return 2 routes
        else if (routeId.length == 2) {
            rl_route_item_one.setVisibility(View.VISIBLE);
            rl_route_item_two.setVisibility(View.VISIBLE);
            rl_route_item_three.setVisibility(View.GONE);
            mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
            timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
            lightOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
            mileTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllLength();
            timeTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllTime();
            lightTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getStepsCount();
            // Two routes: if the first is no slower and no shorter, it is titled by time and the
            // second by length. Example: times 600 and 900 s, lengths 12000 and 10000 m give
            // route_time and route_mile; equal time and length also fall here.
            if (timeOne <= timeTwo && mileOne >= mileTwo) {
                tv_title_one.setText(R.string.route_time);
                tv_title_two.setText(R.string.route_mile);
            } else if (timeOne <= timeTwo && mileOne <= mileTwo) {
                if (lightOne <= lightTwo ){
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_two);
                }else {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_traffic_light);
                }
            } else if (timeOne >= timeTwo && mileOne <= mileTwo) {
                if (lightOne <= lightTwo ){
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_two);
                }else {
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_traffic_light);
                }
            }else {
                tv_title_one.setText(R.string.route_push);
                tv_title_two.setText(R.string.route_two);
            }
            tv_title_one.setTextColor(getResources().getColor(R.color.white));
            tv_mile_one.setText(Toolkits.getKm(mileOne));
            tv_mile_one.setTextColor(getResources().getColor(R.color.white));
            tv_mile_two.setText(Toolkits.getKm(mileTwo));
            tv_time_one.setText(Toolkits.getTime(timeOne));
            tv_time_one.setTextColor(getResources().getColor(R.color.white));
            tv_time_two.setText(Toolkits.getTime(timeTwo));
            tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
        }
        // return 3 routes
        else if (routeId.length == 3) {
            mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
            timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
            lightOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
            lightTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getStepsCount();
            mileTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllLength();
            timeTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllTime();
            lightThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getStepsCount();
            mileThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getAllLength();
            timeThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getAllTime();
            rl_route_item_one.setVisibility(View.VISIBLE);
            rl_route_item_two.setVisibility(View.VISIBLE);
            rl_route_item_three.setVisibility(View.VISIBLE);
            // Three routes: the first two are compared as in the two-route case, and the third is
            // titled traffic_light when its step count is no larger than both others.
            if (timeOne <= timeTwo && mileOne >= mileTwo) {
                if (lightThree <= lightOne && lightThree <= lightTwo) {
                    tv_title_one.setText(R.string.route_time);
                    tv_title_two.setText(R.string.route_mile);
                    tv_title_three.setText(R.string.route_traffic_light);
                } else {
                    tv_title_one.setText(R.string.route_time);
                    tv_title_two.setText(R.string.route_mile);
                    tv_title_three.setText(R.string.route_three);
                }
            } else if (timeOne <= timeTwo && mileOne <= mileTwo) {
                // Example with step counts 30, 25 and 28: the third (28) is not the smallest and
                // the second (25) is, so the second becomes traffic_light and the third keeps
                // route_three.
                if (lightThree <= lightOne && lightThree <= lightTwo) {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_traffic_light);
                } else if (lightTwo <= lightOne && lightTwo <= lightThree) {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_traffic_light);
                    tv_title_three.setText(R.string.route_three);
                }else {
                    tv_title_one.setText(R.string.route_push);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_three);
                }
            } else if (timeOne >= timeTwo && mileOne <= mileTwo) {
                if (lightThree <= lightOne && lightThree <= lightTwo) {
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_traffic_light);
                } else if (lightTwo <= lightOne && lightTwo <= lightThree) {
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_traffic_light);
                    tv_title_three.setText(R.string.route_three);
                }else {
                    tv_title_one.setText(R.string.route_push);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_three);
                }
            }else {
                tv_title_one.setText(R.string.route_push);
                tv_title_two.setText(R.string.route_two);
                tv_title_three.setText(R.string.route_three);
            }
            // Like the two-route case, only the first card is set to white here, and the others
            // get the grey and transparent colours.
            tv_title_one.setTextColor(getResources().getColor(R.color.white));
            tv_mile_one.setText(Toolkits.getKm(mileOne));
            tv_mile_one.setTextColor(getResources().getColor(R.color.white));
            tv_mile_two.setText(Toolkits.getKm(mileTwo));
            tv_mile_three.setText(Toolkits.getKm(mileThree));
            tv_time_one.setText(Toolkits.getTime(timeOne));
            tv_time_one.setTextColor(getResources().getColor(R.color.white));
            tv_time_two.setText(Toolkits.getTime(timeTwo));
            tv_time_three.setText(Toolkits.getTime(timeThree));
            tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_title_three.setTextColor(getResources().getColor(R.color.gray_color));
            tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
            tv_mile_three.setTextColor(getResources().getColor(R.color.gray_color));
            tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
            tv_time_three.setTextColor(getResources().getColor(R.color.transparent_80));
        }
    }

    @Override
    public void onSearchSuccess(String name, NaviLatLng point) {
        // Clears the previous route first (only when isStartNavi is set); the address text is
        // shown whether or not a calculation starts.
        this.cancelNaviModel();
        if (startLatLng != null){
            startNaviModel(point);
        } else {
            Toolkits.showToast(mContext, getResources().getString(R.string.map_load_fail));
        }
        tv_address.setText(name);
    }

    private void startNaviModel(NaviLatLng endPoint){
        // The dialog stays up until the success or failure callback dismisses it.
        progressDialog.show();
        searchViewHolder.dismiss();
        boolean newJam = (boolean) SPUtils.get(mContext, "route_jam", true);
        boolean newMoney = (boolean) SPUtils.get(mContext, "route_money", false);
        boolean newNoHighWay = (boolean) SPUtils.get(mContext, "route_no_highway", false);
        boolean newHighWay = (boolean) SPUtils.get(mContext, "route_highway", true);
        // Arguments go in the order jam, no-highway, money, highway, not in the order the
        // preferences are read.
        strategyFlag = MapNaviListener.getInstance().strategyConvert(newJam, newNoHighWay, newMoney, newHighWay);
        // calculateDriveRoute returns false when no request was sent; the failure path then
        // dismisses the dialog.
        if (!MapNaviListener.getInstance().calculateDriveRoute(startLatLng.latitude, startLatLng.longitude, endPoint.getLatitude(),
                endPoint.getLongitude(), strategyFlag))
            onCalculateRouteFailure(0); // no navigator: no answer will come
    }

    private void cancelNaviModel(){
        // Does nothing unless navigation was started, so calling it twice, as the stop button and
        // onArriveDestination do after offNavigate, is harmless.
        if (isStartNavi) {
            isStartNavi = false;
            clearRouteLines();
            showMyLocation(startLatLng);
            tv_address.setText(getResources().getString(R.string.route_search));
            searchViewHolder.dismiss();
        }
    }

    /**
     * Removes each overlay, empties the map, then clears every map object; the marker reference is
     * reset because aMap.clear removes that marker too.
     */
    private void clearRouteLines() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay routeOverlay = routeOverlays.valueAt(i);
            routeOverlay.removeFromMap();
        }
        routeOverlays.clear();
        aMap.clear();
        myLocationMarker = null;
    }

    @Override
    public void onArriveDestination() {
        offNavigate();
        cancelNaviModel();
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ids) {
        // New results always start with the first card selected.
        routeId = 0;
        routeIds = ids;
        progressDialog.dismiss();
        routeLL.setVisibility(View.VISIBLE);
        searchIv.setVisibility(View.GONE);
        setDriveRouteStrategy(ids);
        // Old lines are cleared before the new ones are drawn, so the new overlays are not removed
        // straight away.
        clearRouteLines();
        for (int i = 0; i < ids.length; i++) {
            drawNaviRoute(ids[i]);
        }
        // Highlights the first route with the next zIndex value, then shows the whole route.
        MapUtils.setTransparency(routeOverlays, routeIds[0], zIndex++);
        mAMapNaviView.displayOverview();
    }

    @Override
    public void onCalculateRouteFailure(int mCode) {
        // Both a failed calculation and a request that could not be sent end here.
        progressDialog.dismiss();
        Toolkits.showToast(mContext, getString(R.string.route_plan_fail));
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        naviInfoLeftRl.setVisibility(View.VISIBLE);
        int retainDistance = naviinfo.getCurStepRetainDistance();
        String nextRoadName = naviinfo.getNextRoadName();
        int pathLeftDis = naviinfo.getPathRetainDistance();
        int pathLeftTime = naviinfo.getPathRetainTime();
        String dis;
        String unit;
        // Under 1000 m the distance is whole metres with 米后; otherwise kilometres to one decimal
        // with 公里后, so 1234 m shows "1.2公里后".
        if (retainDistance < 1000){
            dis = retainDistance + "";
            unit = "米后";
        } else {
            dis = new DecimalFormat("0.0").format((float)retainDistance / 1000);
            unit= "公里后";
        }
        naviInfoNextRoadDisTv.setText(dis + unit);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText("剩余  " + TimeDisUtil.getRestDis(pathLeftDis) +  TimeDisUtil.getRestTime(pathLeftTime));
        // The speed comes from the device state on each update, not from the navigation data.
        naviCarSpeedTv.setText(SystemAPI.instance().getStateInfo().getSpeedKm() + "");
        naviCurrentRoadNameTv.setText(naviinfo.getCurrentRoadName());
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        // Only the two byte arrays are used; the lane info objects are not.
        driveWayView.loadDriveWayBitmap(laneBackgroundInfo, laneRecommendedInfo);
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        driveWayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideCross() {
        naviCrossIv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCross(AMapNaviCross cross) {
        naviCrossIv.setImageBitmap(cross.getBitmap());
        naviCrossIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        // Only the first camera entry is used. A null or empty array hides both the camera icon
        // and the speed limit.
        if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
            AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
            if (aMapNaviCameraInfo != null) {
                // A camera closer than 50 m hides the icon: 30 m hides it, 200 m shows it.
                if (aMapNaviCameraInfo.getCameraDistance() < 50){
                    cameraIv.setVisibility(View.GONE);
                } else {
                    cameraIv.setVisibility(View.VISIBLE);
                }
                // Type 0 shows the camera speed as the limit; every other type hides the limit
                // box.
                if (aMapNaviCameraInfo.getCameraType() == 0){
                    limitSpeedLL.setVisibility(View.VISIBLE);
                    naviLimitSpeedTv.setText(aMapNaviCameraInfo.getCameraSpeed() + "");
                } else {
                    limitSpeedLL.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            cameraIv.setVisibility(View.INVISIBLE);
            limitSpeedLL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These navi view callbacks need no action on this screen and are left empty.
     */
    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false and does nothing else.
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean b) {
        // When the map is locked, both buttons are hidden. When it is unlocked, the stop button
        // (with the go-on image) appears during navigation, and the back-to-car button appears
        // otherwise.
        isLockMap = b;
        if (b) {
            backToCarBtn.setVisibility(View.INVISIBLE);
            stopNaviBtn.setVisibility(View.GONE);
        } else {
            if (isStartNavi) {
                stopNaviBtn.setVisibility(View.VISIBLE);
            } else {
                backToCarBtn.setVisibility(View.VISIBLE);
            }
            stopNaviBtn.setImageResource(R.drawable.navi_go_on_btn);
        }
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onMapTypeChanged(int i) {
    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onAdasInfoListener(final boolean leftLane, final boolean rightLane, final int laneState, final float sec) {
        // UI work is posted to the main thread, since the ADAS manager may call from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float mSec = sec;
                // Every update first resets the text and all three icons to white, so warnings
                // from the previous call disappear.
                secText.setTextColor(Color.WHITE);
                warningCar.setImageResource(R.drawable.adas_warning_car_white);
                warningLeft.setImageResource(R.drawable.adas_warning_l_route_white);
                warningRight.setImageResource(R.drawable.adas_warning_r_route_white);
                // Lane state 1 turns the left line red and 2 turns the right line red; other
                // values leave both white.
                if (laneState == 1) {
                    warningLeft.setImageResource(R.drawable.adas_warning_l_route_red);
                }
                if (laneState == 2) {
                    warningRight.setImageResource(R.drawable.adas_warning_r_route_red);
                }
                // Only a time gap between 0 and 10 seconds is shown; any other value shows "0.0"
                // with the car icon left white.
                if (mSec > 0 && mSec < 10) {
                    // The red threshold depends on the configured warning level, and the yellow
                    // one on FREQUENCY_YELLOW; anything above both shows green with cyan text.
                    if (mSec <= Constants.FCW_WARNING_LEVEL_SECS[GloableConfig.getInstance().getWarningLevel()]) {
                        warningCar.setImageResource(R.drawable.adas_warning_car_red);
                        secText.setTextColor(Color.RED);
                    } else if (mSec <= Constants.FREQUENCY_YELLOW) {
                        warningCar.setImageResource(R.drawable.adas_warning_car_yellow);
                        secText.setTextColor(Color.YELLOW);
                    } else {
                        warningCar.setImageResource(R.drawable.adas_warning_car_green);
                        secText.setTextColor(Color.CYAN);
                    }
                    // One decimal place, so a gap of 2.34 s shows "2.3".
                    secText.setText(String.format("%.1f", mSec));
                } else {
                    secText.setText("0.0");
                }
            }
        });
    }
}
