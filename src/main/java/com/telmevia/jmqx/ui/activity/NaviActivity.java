/*
 * Runs the in-car navigation screen. The user picks a destination, the screen plans up to three
 * driving routes and lets the user compare them on cards, then it follows the chosen route with
 * turn, lane, junction, speed-camera and ADAS warning overlays. Location fixes set a shared start
 * point. A search result starts route planning through the MapNaviListener singleton, and its
 * success callback draws every route into routeOverlays and fills the cards. A card click raises
 * one overlay; the start button removes the others and starts guidance by card index. isStartNavi
 * decides whether location fixes are handled and whether cancelling clears the map. onDestroy
 * unregisters this activity from the singletons it joined during setup.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.RouteOverLay;
import com.telmevia.adas.Constants;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.utils.MapUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.ui.viewholder.AMapSearchViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * One instance receives clicks, search results, location fixes, navigation events, navi-view
 * events and ADAS readings. All of these callbacks read and write the same fields, so UI state
 * such as isStartNavi, routeIds and routeId is kept consistent only by the order in which these
 * callbacks run.
 */
public class NaviActivity extends Activity implements View.OnClickListener, AMapSearchViewHolder.OnSearchListener, AMapLocationListener, MapNaviListener.MapNaviCallback, AMapNaviViewListener, AdasInfoManager.AdasInfoListener {
    // 是否开启导航
    private boolean isStartNavi = false;

    /*--------------------地图相关-------------------*/
    private AMap aMap;
    /**
     * Owns the map: aMap is taken from it, and the lifecycle methods below forward to it. It must
     * be created before initView, which wires the next-turn view into it and may re-lock it
     * through onNavigating.
     */
    private AMapNaviView mAMapNaviView;
    //定位
    private AMapLocationClient mlocationClient;
    /**
     * Static, so the start point outlives this activity and is reused when the screen is opened
     * again. initView only seeds it from the device state when it is still null, and every
     * successful fix outside navigation overwrites it.
     */
    private static LatLng startLatLng;
    /**
     * Turns true on the first successful fix so the camera jumps to the car only once per activity
     * instance; later fixes do not move the view.
     */
    private boolean isFirstLocation = false;
    /**
     * Set to null by clearRouteLines, because aMap.clear() has removed it from the map.
     * onLocationChanged creates a new marker when it finds null.
     */
    private Marker myLocationMarker;
    /**
     * Copied from onLockMap. The stop/continue button re-locks the map only while this is false.
     */
    private boolean isLockMap = true;
    //地址选择
    private AMapSearchViewHolder searchViewHolder;
    /**
     * Shown by startNaviModel before a route request goes out. It is dismissed by both the success
     * callback and the failure callback. The user can also cancel it by tapping outside, and that
     * does not cancel the route request.
     */
    private ProgressDialog progressDialog;
    // 显示所有路线
    private HashMap<Integer, RouteOverLay> routeOverlays = new HashMap<Integer, RouteOverLay>();
    // 选择路线
    private int strategyFlag = 0;
    /**
     * Grows by one on every card click, so the route chosen last is always drawn above routes
     * chosen earlier. For example, the first click gives the chosen overlay z-index 1 and leaves
     * the counter at 2, and the next click gives its overlay 2.
     */
    private int zIndex = 1;

    /**
     * These four fields are never assigned in the code here. Only secText gets a view, in
     * initView.
     */
    private LinearLayout ll_bottom_navi_ing;
    private LinearLayout ll_icon_scale;
    private LinearLayout ll_icon_status;
    private TextView secText;
    private Context mContext;

    /**
     * The order matters. The map view must exist before initView touches it, and initLocation
     * comes last so that the first location fix finds aMap and the search holder ready.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        mContext = this;
        initMapNaviView(savedInstanceState);
        initView();
        initLocation();
        // Gives the DirectSensorManager singleton a reference to this activity. onDestroy does not
        // clear that reference.
        DirectSensorManager.getInstance().setCurrentAct(this);
    }

    /**
     * Unchecked generic cast. A field whose type does not match the view found for the id fails
     * with ClassCastException at the assignment, not inside this method.
     */
    public <V extends View> V loadView(int res) {
        return (V) findViewById(res);
    }

    /**
     * Its public signature with a single View parameter fits a handler named from an XML onClick
     * attribute. It only finishes the activity.
     */
    public void onBackButtonClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has to receive the activity's resume and pause calls, or it will not render
        // or pause correctly.
        mAMapNaviView.onResume();
        // Reports the session to the Umeng analytics SDK. This resume call is paired with the
        // pause call in onPause.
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
        if (mlocationClient != null) {
            // initLocation always creates the client, so this guard matters only if onDestroy runs
            // after a failure earlier in onCreate.
            mlocationClient.onDestroy();
        }
        // Releases the navigation view; the map must not be used after this.
        mAMapNaviView.onDestroy();
        // Clears both singleton listeners so they stop calling back into a destroyed activity and
        // stop holding a reference to it.
        AdasInfoManager.getInstance().setAdasInfoListener(null);
        MapNaviListener.getInstance().setMapNaviCallback(null);
    }

    /*--------------------地图初始化-------------------*/
    private void initMapNaviView(Bundle savedInstanceState) {
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // Must run before setViewOptions and getMap, which need the view's internal map to exist.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setViewOptions(MapUtils.getAmapNaviViewOptions(this, mAMapNaviView,false));
        // Sets the display mode with the SDK constant 0 before the map is handed out.
        mAMapNaviView.setNaviMode(0);//设置导航视图的显示模式
        mAMapNaviView.setTrafficLine(true);
        // Starts in locked, car-following mode. onLockMap later reports any change to that state.
        mAMapNaviView.recoverLockMode();//锁图
        mAMapNaviView.setAMapNaviViewListener(this);
        aMap = mAMapNaviView.getMap();
        // Sets the starting zoom level to 17. The plus and minus buttons later step from whatever
        // level is current.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));    //设置缩放的级别
        // From here on, route, guidance and arrival callbacks arrive in this activity.
        MapNaviListener.getInstance().setMapNaviCallback(this);
    }

    private void initView() {
        //top
        backLeftIv = loadView(R.id.navi_back_left_iv);
        backRightIv = loadView(R.id.navi_back_iv);
        naviCrossIv = loadView(R.id.navi_show_cross_iv);
        nextTurnTipView = loadView(R.id.navi_nextturn_view);
        driveWayView = loadView(R.id.navi_driveway_view);
        // Lets the SDK draw the next-turn arrow into this view.
        mAMapNaviView.setLazyNextTurnTipView(nextTurnTipView);
        //初始化地址和路线选择
        searchViewHolder = new AMapSearchViewHolder(this, this);
        searchIv = loadView(R.id.navi_destination_iv);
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
        // Keeps the route cards above sibling views that share their parent.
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
        //ADAS警告虚线
        secText = loadView(R.id.navi_adas_sec_tv);
        warningCar = loadView(R.id.navi_adas_icon_car_iv);
        warningRight = loadView(R.id.navi_adas_icon_right_line_iv);
        warningLeft = loadView(R.id.navi_adas_icon_left_line_iv);
        //摄像头已打开时显示ADAS信息
        if (JMCameraManager.getInstance().getmCamera() != null) {
            adasInfoRl.setVisibility(View.VISIBLE);
        }
        // Readings reach onAdasInfoListener, which writes to the views found just above, so those
        // must be loaded first.
        AdasInfoManager.getInstance().setAdasInfoListener(this);
        initSwitchBtn();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("规划路径中...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        // Guidance may still be running in the singleton from an earlier screen. In that case the
        // UI opens directly in navigating mode.
        if (MapNaviListener.getInstance().isStartingNavi()) {
            onNavigating();
        }
        // Before any location fix exists, the last known device position serves as the start
        // point, and it is also passed to the search holder.
        if (startLatLng == null && SystemAPI.instance().getStateInfo() != null) {
            double lat = SystemAPI.instance().getStateInfo().getLatitude();
            double lon = SystemAPI.instance().getStateInfo().getLongitude();
            startLatLng = new LatLng(lat, lon);
            searchViewHolder.pushStartPoint(startLatLng);
        }
        MobclickAgent.onEvent(mContext, "Navigation");

    }

    private SwitchButton sb_jam_status;//躲避拥堵
    private SwitchButton sb_money_status;//避免收费
    private SwitchButton sb_no_highway_status;//不走高速
    private SwitchButton sb_highway_status;//高速优先
    /**
     * Loads the four route-preference switches from shared preferences and keeps them mutually
     * consistent. Defaults are avoid-jam on, avoid-toll off, no-highway off and highway-first on.
     * The same keys and defaults are read again by startNaviModel, so both places must change
     * together.
     */
    private void initSwitchBtn() {
        sb_jam_status = (SwitchButton) loadView(R.id.sb_jam_status);
        sb_money_status = (SwitchButton) loadView(R.id.sb_money_status);
        sb_no_highway_status = (SwitchButton) loadView(R.id.sb_no_highway_status);
        sb_highway_status = (SwitchButton) loadView(R.id.sb_highway_status);
        boolean isJam = (boolean) SPUtils.get(NaviActivity.this, "route_jam", true);
        if(isJam){
            // The branches just copy the stored flag; each switch mirrors its preference key
            // exactly.
            sb_jam_status.setOpened(true);
        }else {
            sb_jam_status.setOpened(false);
        }
        boolean isMoney = (boolean) SPUtils.get(NaviActivity.this, "route_money", false);
        if(isMoney){
            sb_money_status.setOpened(true);
        }else {
            sb_money_status.setOpened(false);
        }
        boolean isNoHighWay = (boolean) SPUtils.get(NaviActivity.this, "route_no_highway", false);
        if(isNoHighWay){
            sb_no_highway_status.setOpened(true);
        }else {
            sb_no_highway_status.setOpened(false);
        }
        boolean isHighWay = (boolean) SPUtils.get(NaviActivity.this, "route_highway", true);
        if(isHighWay){
            sb_highway_status.setOpened(true);
        }else {
            sb_highway_status.setOpened(false);
        }
        // Avoid-jam is independent: it changes only its own key.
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

        sb_money_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_money_status.setOpened(true);
                // Turning avoid-toll on forces highway-first off, in the UI and in the stored
                // preference, so the two are never both on. It does not touch no-highway.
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

        sb_no_highway_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_no_highway_status.setOpened(true);
                // Turning no-highway on forces highway-first off. Avoid-toll can stay on alongside
                // it.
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

        sb_highway_status.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sb_highway_status.setOpened(true);
                // Turning highway-first on clears both avoid-toll and no-highway and stores all
                // three keys. After this, only avoid-jam can still be on next to it.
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

    /*--------------------初始化定位-------------------*/
    private void initLocation() {
        // The guard keeps one client per activity. The client stops itself after the first good
        // fix (see onLocationChanged).
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            mlocationClient.setLocationOption(MapUtils.getDefaultOption());
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    private ImageView searchIv;
    private TextView tv_address;
    private ImageView routeBackIv;//路线选择返回键
    private TextView routeChoiceTv;//选择路线
    private LinearLayout routeChoiceLL;
    private LinearLayout routeItemLL;
    private LinearLayout routeLL;
    private LinearLayout ll_route_item;
    private LinearLayout rl_route_item_one;
    private LinearLayout rl_route_item_two;
    private LinearLayout rl_route_item_three;
    private TextView tv_line_one;
    private TextView tv_line_two;
    private TextView tv_line_three;
    private TextView tv_title_one;
    private TextView tv_title_two;
    private TextView tv_title_three;
    private TextView tv_mile_one;
    private TextView tv_mile_two;
    private TextView tv_mile_three;
    private TextView tv_time_one;
    private TextView tv_time_two;
    private TextView tv_time_three;

    private ImageView startNaviBtn;//开始导航
    private ImageView stopNaviBtn;//停止导航
    private ImageView backToCarBtn;
    private ImageView outIv;
    private ImageView zoomPlusIv;
    private ImageView zoomMinusIv;
    private ImageView cameraIv;
    private LinearLayout limitSpeedLL;
    private ImageView trafficIv;
    private DriveWayView driveWayView;
    private ImageView backLeftIv;
    private ImageView backRightIv;

    private TextView naviCarSpeedTv;
    private TextView naviLimitSpeedTv;
    private TextView naviInfoNextRoadDisTv;
    private TextView naviInfoNextRoadNameTv;
    private TextView naviInfoLeftTv;

    private RelativeLayout naviInfoLeftRl;
    private TextView naviCurrentRoadNameTv;
    private ImageView naviCrossIv;
    private NextTurnTipView nextTurnTipView;

    //ADAS部分
    private RelativeLayout adasInfoRl;
    private ImageView warningCar;
    private ImageView warningLeft;
    private ImageView warningRight;

    /**
     * Index 0 to 2 of the selected card into routeIds; it is not a path id. The success callback
     * resets it to 0, and it is used both to keep one overlay and to start guidance.
     */
    private int routeId;
    /**
     * Path ids from the last successful route calculation, in card order. It is null until the
     * first success, and the card handlers index it directly.
     */
    private int[] routeIds;
    private int mileOne, mileTwo, mileThree;
    private int timeOne, timeTwo, timeThree;
    private int lightOne, lightTwo, lightThree;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_out_iv:{
                // Order: offNavigate resets the views, cancelNaviModel clears the routes while
                // isStartNavi is still true, and only then is the singleton told to stop.
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "StopNavi");
                offNavigate();
                cancelNaviModel();
                MapNaviListener.getInstance().stopNavi();
                break;
            }
            case R.id.navi_destination_iv:{
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "Destination");
                // Pre-fills the search with the currently shown destination text.
                searchViewHolder.show(tv_address.getText().toString());
                break;
            }
            case R.id.navi_route_back_iv:{
                // Back works in two levels. With the preference panel open it returns to the route
                // cards; otherwise it closes the whole route panel and brings the search button
                // back.
                if (routeChoiceLL.isShown()) {
                    routeChoiceLL.setVisibility(View.GONE);
                    routeItemLL.setVisibility(View.VISIBLE);
                } else {
                    routeLL.setVisibility(View.GONE);
                    searchIv.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.navi_route_choice_tv:{
                routeChoiceLL.setVisibility(View.VISIBLE);
                routeItemLL.setVisibility(View.GONE);
                break;
            }
            case R.id.rl_route_item_one:{
                // Highlights card one and greys the other two. The same pattern is repeated for
                // cards two and three.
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
                // Every overlay is dimmed to 60% opacity, then only the chosen one is restored to
                // full opacity and lifted above the others.
                for (RouteOverLay lay : routeOverlays.values()) {
                    lay.setTransparency(0.6F);
                }
                // Needs at least one route. Card two needs two and card three needs three, and
                // setDriveRouteStrategy hides the cards that have no route.
                routeOverlays.get(routeIds[0]).setTransparency(1F);
                routeOverlays.get(routeIds[0]).setZindex(zIndex++);
                routeId = 0;
                // Zooms out so the whole chosen route fits on screen.
                mAMapNaviView.displayOverview();
                break;
            }
            case R.id.rl_route_item_two:{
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
                for (RouteOverLay lay : routeOverlays.values()) {
                    lay.setTransparency(0.6F);
                }
                routeOverlays.get(routeIds[1]).setTransparency(1F);
                routeOverlays.get(routeIds[1]).setZindex(zIndex++);
                routeId = 1;
                mAMapNaviView.displayOverview();
                break;
            }
            case R.id.rl_route_item_three:{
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
                for (RouteOverLay lay : routeOverlays.values()) {
                    lay.setTransparency(0.6F);
                }
                routeOverlays.get(routeIds[2]).setTransparency(1F);
                routeOverlays.get(routeIds[2]).setZindex(zIndex++);
                routeId = 2;
                mAMapNaviView.displayOverview();
                break;
            }
            case R.id.btn_start_navi:{
                // Keeps only the overlay whose path id matches the selected card. The others leave
                // the map but stay in routeOverlays until clearRouteLines destroys them.
                for (int i : routeOverlays.keySet()) {
                    if (i != routeIds[routeId]) {
                        routeOverlays.get(i).removeFromMap();
                    }
                }
                // The UI switches to navigating first, which also sets isStartNavi, before the
                // singleton starts guidance.
                onNavigating();
                // Passes the card index, not routeIds[routeId].
                MapNaviListener.getInstance().startNavi(routeId);
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "StartNavi");
                break;
            }
            case R.id.btn_stop_navi:{
                // This button appears only while the map is unlocked during guidance (see
                // onLockMap), and it re-locks the map to resume following.
                if(!isLockMap)
                    mAMapNaviView.recoverLockMode();
            break;}
            case R.id.navi_back_to_car_btn:{
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "BacktoCar");
                // Unlike the stop button, this re-locks unconditionally.
                mAMapNaviView.recoverLockMode();//锁图
                break;}
            case R.id.navi_traffic_iv:{
                // Toggles the live-traffic layer and swaps the icon to match the new state.
                if(mAMapNaviView.isTrafficLine()){
                    mAMapNaviView.setTrafficLine(false);
                    trafficIv.setImageResource(R.drawable.navi_traffice_off);
                } else{
                    mAMapNaviView.setTrafficLine(true);
                    trafficIv.setImageResource(R.drawable.navi_traffice_on);
                }
                break;}
            case R.id.navi_plus_iv:{
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "ZoomIn");
                float zoomPlusSize = aMap.getCameraPosition().zoom;//获取放大级别
                // Steps one level from the current zoom. For example, 17 becomes 18 here, and the
                // minus button turns 17 into 16.
                aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomPlusSize + 1));
                break;
            }
            case R.id.navi_minus_iv:{
                Toolkits.MobclickAgentEvent(mContext, "Navigation", "ZoomOut");
                float zoomMinusSize = aMap.getCameraPosition().zoom;//获取放大级别
                aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomMinusSize - 1));
                break;}
            default:break;
        }
    }

    //开始导航
    private void onNavigating(){
        isStartNavi = true;
        backRightIv.setVisibility(View.VISIBLE);
        backLeftIv.setVisibility(View.GONE);
        routeLL.setVisibility(View.GONE);
        searchIv.setVisibility(View.GONE);

        // Guidance re-locks the map below, so the back-to-car button is not needed.
        backToCarBtn.setVisibility(View.INVISIBLE);
        mAMapNaviView.recoverLockMode();//锁图
    }

    //停止导航
    private void offNavigate(){
        backRightIv.setVisibility(View.GONE);
        backLeftIv.setVisibility(View.VISIBLE);
        naviCurrentRoadNameTv.setVisibility(View.GONE);
        naviInfoLeftRl.setVisibility(View.GONE);
        stopNaviBtn.setVisibility(View.GONE);
        searchIv.setVisibility(View.VISIBLE);
        mAMapNaviView.recoverLockMode();//锁图
    }

    /*--------------------定位标记相关-------------------*/
    private void initLocationMarker() {
        myLocationMarker = aMap.addMarker(new MarkerOptions()
                .position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_car)));
        myLocationMarker.setVisible(true);
    }

    //显示当前位置
    private void showMyLocation(LatLng ll) {
        if (ll != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        } else {
            Toolkits.showToast(mContext, getResources().getString(R.string.map_load_fail));
        }
    }

    /*-------------------- 定位回调相关-------------------*/
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (!isStartNavi) {
            if (amapLocation.getErrorCode() == 0) {
                if (searchViewHolder != null && amapLocation.getCity() != null) {
                    searchViewHolder.setCityCode(amapLocation.getCity());
                }
                startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!isFirstLocation) {
                    isFirstLocation = true;
                    showMyLocation(startLatLng);
                }
                // Location stops after each successful fix. A marker cleared later by
                // clearRouteLines is therefore recreated only if another fix arrives.
                mlocationClient.stopLocation();
                if (myLocationMarker == null) {
                    initLocationMarker();
                }
            } else if (amapLocation.getErrorCode() == 13 || amapLocation.getErrorCode() == 4 ||
                    amapLocation.getErrorCode() == 11) {
                Toolkits.showToast(mContext, R.string.map_load_fail);
            }
        }
    }

    //绘制路径, 添加到显示列表中
    private void drawNaviRoute(int routeAppInt) {
        AMapNaviPath path = MapNaviListener.getInstance().getNaviPaths().get(routeAppInt);
        RouteOverLay routeOverLay = new RouteOverLay(aMap, path, mContext);
        routeOverLay.setTrafficLine(true);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drive_start_icon);
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.drive_end_icon);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        Bitmap thumb1 = Bitmap.createScaledBitmap(bmp1, 120, 120, true);
        bmp.recycle();
        bmp1.recycle();
        routeOverLay.setStartPointBitmap(thumb);
        routeOverLay.setEndPointBitmap(thumb1);
        // A failure in setWidth is only printed. The route is still added, at the overlay's
        // default width.
        try {
            routeOverLay.setWidth(60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        routeOverLay.addToMap();
        routeOverlays.put(routeAppInt, routeOverLay);
    }

    /**
     * The parameter is the array of path ids and shadows the routeId field. It fills the cards and
     * picks titles by comparing route one with route two on time and length, then on step counts.
     * Arrays longer than three get only the background reset.
     */
    private void setDriveRouteStrategy(int[] routeId) {
        // Card one is highlighted to match routeId being reset to 0 by the caller.
        rl_route_item_one.setBackgroundColor(getResources().getColor(R.color.blue));
        rl_route_item_two.setBackgroundColor(getResources().getColor(R.color.white_milk));
        rl_route_item_three.setBackgroundColor(getResources().getColor(R.color.white_milk));
        //只有一条路线
        if (routeId.length == 1) {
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
        } else if (routeId.length == 2) {
            rl_route_item_one.setVisibility(View.VISIBLE);
            rl_route_item_two.setVisibility(View.VISIBLE);
            rl_route_item_three.setVisibility(View.GONE);
            mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
            timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
            lightOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
            mileTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllLength();
            timeTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllTime();
            lightTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getStepsCount();
            // Example: times 1200 and 1500 s, lengths 8000 and 7000 m. Route one is faster but
            // longer, so it is titled fastest and route two shortest. Equal time and length also
            // land here.
            if (timeOne <= timeTwo && mileOne >= mileTwo) {
                tv_title_one.setText(R.string.route_time);
                tv_title_two.setText(R.string.route_mile);
            } else if (timeOne <= timeTwo && mileOne <= mileTwo) {
                if (lightOne <= lightTwo) {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_two);
                } else {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_traffic_light);
                }
            } else if (timeOne >= timeTwo && mileOne <= mileTwo) {
                if (lightOne <= lightTwo) {
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_two);
                } else {
                    tv_title_one.setText(R.string.route_mile);
                    tv_title_two.setText(R.string.route_traffic_light);
                }
            } else {
                // Reached when route one is both slower and longer than route two, so the generic
                // titles are used.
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
        } else if (routeId.length == 3) {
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
            // Three routes: route three gets the traffic-light title only when its step count is
            // the lowest, ties included; route two gets it when route three's is not.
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
                if (lightThree <= lightOne && lightThree <= lightTwo) {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_traffic_light);
                } else if (lightTwo <= lightOne && lightTwo <= lightThree) {
                    tv_title_one.setText(R.string.route_smooth);
                    tv_title_two.setText(R.string.route_traffic_light);
                    tv_title_three.setText(R.string.route_three);
                } else {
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
                } else {
                    tv_title_one.setText(R.string.route_push);
                    tv_title_two.setText(R.string.route_two);
                    tv_title_three.setText(R.string.route_three);
                }
            } else {
                tv_title_one.setText(R.string.route_push);
                tv_title_two.setText(R.string.route_two);
                tv_title_three.setText(R.string.route_three);
            }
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

    /*--------------------地址选择回调相关-------------------*/
    @Override
    public void onSearchSuccess(String name, NaviLatLng point) {
        cancelNaviModel();// 停止导航
        if (startLatLng != null) {
            startNaviModel(point);// 开始导航
        } else {
            Toolkits.showToast(mContext, getResources().getString(R.string.map_load_fail));
        }
        tv_address.setText(name);
    }

    //开始导航
    private void startNaviModel(NaviLatLng endPoint) {
        // The dialog is shown before the request, so that both callbacks, including the direct
        // failure call below, have something to dismiss.
        progressDialog.show();
        searchViewHolder.dismiss();
        // Reads the same keys and defaults as initSwitchBtn, so route planning always uses the
        // latest switch state.
        boolean newJam = (boolean) SPUtils.get(mContext, "route_jam", true);
        boolean newMoney = (boolean) SPUtils.get(mContext, "route_money", false);
        boolean newNoHighWay = (boolean) SPUtils.get(mContext, "route_no_highway", false);
        boolean newHighWay = (boolean) SPUtils.get(mContext, "route_highway", true);
        strategyFlag = MapNaviListener.getInstance().strategyConvert(newJam, newNoHighWay, newMoney, newHighWay);
        if (!MapNaviListener.getInstance().calculateDriveRoute(startLatLng.latitude, startLatLng.longitude, endPoint.getLatitude(), endPoint.getLongitude(), strategyFlag))
            onCalculateRouteFailure(0); // no navigator: no answer will come
    }

    //停止导航
    private void cancelNaviModel() {
        if (isStartNavi) {
            isStartNavi = false;
            clearRouteLines();
            // Recentres on the last known start point, which may be out of date since location
            // stops after the first fix.
            showMyLocation(startLatLng);
            tv_address.setText(getResources().getString(R.string.route_search));
            searchViewHolder.dismiss();
        }
    }

    //删除覆盖物
    private void clearRouteLines() {
        for (RouteOverLay routeOverLay : routeOverlays.values()) {
            routeOverLay.removeFromMap();
            routeOverLay.destroy();
        }
        routeOverlays.clear();
        aMap.clear();
        myLocationMarker = null;
    }

    /*--------------------导航回调相关-------------------*/
    @Override
    public void onArriveDestination() {
        offNavigate();
        cancelNaviModel();
    }

    // 导航计算路线成功
    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ids) {
        routeId = 0;
        routeIds = ids;
        progressDialog.dismiss();
        routeLL.setVisibility(View.VISIBLE);
        searchIv.setVisibility(View.GONE);
        setDriveRouteStrategy(ids);// 初始化路线
        clearRouteLines();// 删除已有路线
        for (int i = 0; i < ids.length; i++) {
            drawNaviRoute(ids[i]);
        }
        mAMapNaviView.displayOverview(); // 聚焦展示
    }

    @Override
    public void onCalculateRouteFailure(int mCode) {
        progressDialog.dismiss();
        Toolkits.showToast(mContext, getString(R.string.route_plan_fail));
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Shown on the first update; offNavigate hides it again.
        naviInfoLeftRl.setVisibility(View.VISIBLE);
        int retainDistance = naviInfo.getCurStepRetainDistance();
        String nextRoadName = naviInfo.getNextRoadName();
        int pathLeftDis = naviInfo.getPathRetainDistance();
        int pathLeftTime = naviInfo.getPathRetainTime();
        String dis;
        String unit;
        // Distances under 1000 m stay in whole metres; larger ones become kilometres with one
        // decimal. For example, 850 gives "850米后" and 1500 gives "1.5公里后".
        if (retainDistance < 1000) {
            dis = "" + retainDistance;
            unit = "米后";
        } else {
            dis = new DecimalFormat("0.0").format((float) retainDistance / 1000);
            unit = "公里后";
        }
        naviInfoNextRoadDisTv.setText(dis + unit);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText("剩余  " + TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));
        // Speed comes from the device state, not from the navigation info, and assumes that state
        // is present.
        naviCarSpeedTv.setText(SystemAPI.instance().getStateInfo().getSpeedKm() + "");
        naviCurrentRoadNameTv.setText(naviInfo.getCurrentRoadName());
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        // The lane picture is drawn from the background and recommended-lane byte arrays only.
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

    /**
     * Shows the SDK-supplied junction bitmap; hideCross hides it while keeping its layout space.
     */
    @Override
    public void showCross(AMapNaviCross cross) {
        naviCrossIv.setImageBitmap(cross.getBitmap());
        naviCrossIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        //no data
        if (aMapNaviCameraInfos == null || aMapNaviCameraInfos.length <= 0) {
            cameraIv.setVisibility(View.INVISIBLE);
            limitSpeedLL.setVisibility(View.INVISIBLE);
            return;
        }

        // Only the first camera in the array is used.
        AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
        if (aMapNaviCameraInfo == null)
            return;

        // The camera icon hides once the camera is under 50 m away and shows again at 50 m or
        // more.
        if (aMapNaviCameraInfo.getCameraDistance() < 50) {
            cameraIv.setVisibility(View.GONE);
        } else {
            cameraIv.setVisibility(View.VISIBLE);
        }
        // Only camera type 0 shows the speed-limit box, filled from getCameraSpeed. Other types
        // hide it.
        if (aMapNaviCameraInfo.getCameraType() == 0) {
            limitSpeedLL.setVisibility(View.VISIBLE);
            naviLimitSpeedTv.setText(aMapNaviCameraInfo.getCameraSpeed() + "");
        } else {
            limitSpeedLL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These navi-view callbacks take no action. onNaviBackClick always returns false.
     */
    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int mapMode) {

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

    /**
     * Locked: both floating buttons are hidden. Unlocked: during guidance the stop button shows as
     * a continue button; otherwise back-to-car shows. Both buttons re-lock when tapped.
     */
    @Override
    public void onLockMap(boolean lockMap) {
        isLockMap = lockMap;
        if (lockMap) {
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
    public void onMapTypeChanged(int mapType) {

    }

    @Override
    public void onNaviViewShowMode(int showMode) {

    }

    /**
     * Work is posted to the UI thread because the handler changes views. Every call first resets
     * all icons and the text to white, so a cleared warning returns to white on the next reading.
     */
    @Override
    public void onAdasInfoListener(final boolean leftLane, final boolean rightLane, final int laneState, final float sec) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //颜色初始化：白色
                secText.setTextColor(0xFFFFFFFF);
                warningCar.setImageResource(R.drawable.adas_warning_car_white);
                warningLeft.setImageResource(R.drawable.adas_warning_l_route_white);
                warningRight.setImageResource(R.drawable.adas_warning_r_route_white);
                // laneState 1 turns the left line red and 2 turns the right line red. Any other
                // value leaves both white.
                if(laneState == 1){
                    warningLeft.setImageResource(R.drawable.adas_warning_l_route_red);
                }
                if(laneState == 2){
                    warningRight.setImageResource(R.drawable.adas_warning_r_route_red);
                }
                // Only times between 0 and 10 s are coloured. Red applies at or below the
                // threshold for the configured warning level, yellow at or below FREQUENCY_YELLOW,
                // and cyan above that. For example, 3.27 is shown as "3.3".
                if (sec > 0 && sec < 10) {
                    if (sec <= Constants.FCW_WARNING_LEVEL_SECS[GloableConfig.getInstance().getWarningLevel()]) {
                        warningCar.setImageResource(R.drawable.adas_warning_car_red);
                        secText.setTextColor(0xFFFF0000);
                    } else if (sec <= Constants.FREQUENCY_YELLOW) {
                        warningCar.setImageResource(R.drawable.adas_warning_car_yellow);
                        secText.setTextColor(0xFFFFFF00);
                    } else {
                        warningCar.setImageResource(R.drawable.adas_warning_car_green);
                        secText.setTextColor(0xFF00FFFF);
                    }
                    secText.setText(String.format("%.1f", sec));
                } else {
                    //初始状态显示
                    secText.setText("0.0");
                }
            }
        });
    }
}
