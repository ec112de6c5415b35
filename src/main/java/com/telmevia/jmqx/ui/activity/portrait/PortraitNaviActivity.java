/*
 * Runs a portrait navigation screen on an AMap navigation view: the user picks a destination,
 * chooses among up to three calculated routes, and starts guidance. A search result goes to
 * startNaviModel, which asks the MapNaviListener singleton to calculate routes. The answer comes
 * back through onCalculateMultipleRoutesSuccess or onCalculateRouteFailure. On success the
 * activity draws one overlay per route id into routeOverlays and fills the route cards. A card tap
 * records routeId, the index into routeIds that the start button later hands to the singleton.
 * Shared state includes the static startLatLng, kept across instances as the route origin, and
 * isStartNavi, which mutes location updates and gates cancelNaviModel. onCreate must run
 * initMapNaviView before initView, because initView attaches views to mAMapNaviView.
 */
package com.telmevia.jmqx.ui.activity.portrait;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.RouteOverLay;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.MapUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.viewholder.AMapSearchViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Acts as listener for its own view clicks, destination search results, location fixes,
 * route-calculation and guidance callbacks from MapNaviListener, and events from the navigation
 * view itself.
 */
public class PortraitNaviActivity extends Activity implements View.OnClickListener, AMapSearchViewHolder.OnSearchListener,
        AMapLocationListener, MapNaviListener.MapNaviCallback, AMapNaviViewListener {

    /**
     * Map and guidance view; the activity forwards its onCreate, onResume, onPause and onDestroy
     * to it so the embedded map follows the activity lifecycle.
     */
    private AMapNaviView mAMapNaviView;
    private AMap aMap;
    /**
     * Static, so it outlives this activity and is still set when the screen is reopened; it comes
     * from a location fix or device state and is used as the route origin and the marker position.
     */
    private static LatLng startLatLng;
    /**
     * Set only by onNavigating and cleared only by cancelNaviModel; while true, onLocationChanged
     * returns early.
     */
    private boolean isStartNavi = false;//规划后检测
    private LinearLayout ll_bottom_navi_ing;
    private LinearLayout routeLL;
    private LinearLayout routeItemLL;
    private LinearLayout searchIv;
    private LinearLayout ll_route_item,rl_route_item_one,rl_route_item_two,rl_route_item_three;
    private TextView tv_title_one,tv_title_two,tv_title_three,tv_mile_one,tv_mile_two,tv_mile_three;//路径规划
    private TextView tv_time_one,tv_time_two,tv_time_three;//路径规划
    private TextView tv_address;//搜索框
    private TextView trafficInfoTv;

    //路线key
    private int routeId;
    /**
     * Per-card length, time and step count, filled in setDriveRouteStrategy from the calculated
     * paths and compared to choose each card's label.
     */
    private int mileOne,mileTwo,mileThree;
    private int timeOne,timeTwo,timeThree;
    private int lightOne,lightTwo,lightThree;
    /**
     * Path ids from the last successful calculation, in card order; routeId is an index into this
     * array, and its values are keys into getNaviPaths() and routeOverlays.
     */
    private int[] routeIds;

    private ImageView cameraIv, outIv;
    private TextView naviLimitSpeedTv;
    private LinearLayout limitSpeedLL;
    private TextView naviCurrentRoadNameTv;

    /**
     * One overlay per path id, filled by drawNaviRoute and emptied by clearRouteLines.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();
    /**
     * Makes only the first successful fix move the camera.
     */
    private boolean isFirstLocation = false;//第一次定位
    private AMapLocationClient mlocationClient;

    private ProgressDialog progressDialog;
    private TextView startNaviBtn;
    private ImageView stopNaviBtn;
    private ImageView backToCarBtn;

    private ImageView zoomPlusIv;
    private ImageView zoomMinusIv;
    private ImageView trafficIv;
    /**
     * Mirrors the view's lock state as reported by onLockMap; the stop button uses it to decide
     * whether to re-lock.
     */
    private boolean isLockMap = true;
    private ImageView naviCrossIv;
    private NextTurnTipView nextTurnTipView;
    private RelativeLayout naviInfoLeftRl;
    private TextView naviInfoNextRoadDisTv;
    private TextView naviInfoNextRoadNameTv;
    private TextView naviCarSpeedTv;
    private TextView naviInfoLeftTv;
    private DriveWayView driveWayView;
    /**
     * Post-incremented on every route selection, so each selection passes a larger value to
     * MapUtils.setTransparency than the one before it.
     */
    private int zIndex = 1;
    /**
     * Reset to null whenever the map is cleared, so the next fix can add the car marker again.
     */
    private Marker myLocationMarker;
    private LinearLayout ll_icon_scale;
    private LinearLayout ll_icon_status;
    private ImageView backLeftIv;
    private ImageView backRightIv ;
    private Context mContext;
    /**
     * Order matters: the navi view must exist before initView attaches the next-turn view to it,
     * and location starts last, once the views that react to fixes are bound.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_portrait);
        mContext = this;
        initMapNaviView(savedInstanceState);
        initView();
        initLocation();
    }

    /**
     * The cast is unchecked, so a mismatched view type surfaces as a ClassCastException at the
     * call site, not here.
     */
    public <V extends View> V loadView(int viewId) {
        return (V) findViewById(viewId);
    }

    /**
     * A first press only closes the visible route panel and restores the destination bar; once the
     * panel is hidden, the press leaves the screen.
     */
    public void onBackButtonClick(View view) {
        if (routeLL != null && routeLL.isShown()) {
            routeLL.setVisibility(View.INVISIBLE);
            searchIv.setVisibility(View.VISIBLE);
        } else {
            exit();
        }
    }

    /**
     * Finishes this screen and opens the drive screen with isBackToHere set, so leaving never
     * simply pops back to whatever came before.
     */
    private void exit() {
        finish();
        Intent intent = new Intent(PortraitNaviActivity.this, PortraitDriveAndNaviActivity.class);
        intent.putExtra("isBackToHere", true);
        startActivity(intent);
    }

    /**
     * Back is always consumed here and routed through exit(); other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The location client is destroyed only if initLocation created it; the navi view is destroyed
     * after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mAMapNaviView.onDestroy();
    }

    /**
     * Registering this activity as the MapNaviListener callback is what routes calculation
     * results, guidance updates and arrival back into the handlers below.
     */
    private void initMapNaviView(Bundle savedInstanceState) {
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setViewOptions(MapUtils.getAmapNaviViewOptions(this, mAMapNaviView, false));
        mAMapNaviView.setNaviMode(0);
        mAMapNaviView.setTrafficLine(true);
        mAMapNaviView.recoverLockMode();
        mAMapNaviView.setAMapNaviViewListener(this);

        aMap = mAMapNaviView.getMap();
        // Starts the map at zoom level 17; the zoom buttons step from the current zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        MapNaviListener.getInstance().setMapNaviCallback(this);
    }

    private void initView() {
        backLeftIv = (ImageView) loadView(R.id.navi_back_left_iv);
        backRightIv = (ImageView) loadView(R.id.navi_back_iv);
        naviCrossIv = (ImageView) loadView(R.id.navi_show_cross_iv);
        nextTurnTipView = (NextTurnTipView) loadView(R.id.navi_nextturn_view);
        driveWayView = (DriveWayView) loadView(R.id.navi_driveway_view);
        // Lets the navigation view drive the custom next-turn view during guidance.
        mAMapNaviView.setLazyNextTurnTipView(nextTurnTipView);

        //目的地搜索控件
        searchViewHolder = new AMapSearchViewHolder(this, this);
        // The destination bar; tapping it opens search or an external map app.
        searchIv = (LinearLayout) loadView(R.id.navi_destination_ll);
        searchIv.setOnClickListener(this);
        tv_address = (TextView)loadView(R.id.tv_address);
        routeLL = (LinearLayout) loadView(R.id.rl_start_navi);
        routeItemLL = (LinearLayout)loadView(R.id.ll_route_item);

        tv_title_one = (TextView)loadView(R.id.tv_title_one);
        tv_title_two = (TextView)loadView(R.id.tv_title_two);
        tv_title_three = (TextView)loadView(R.id.tv_title_three);
        tv_mile_one = (TextView)loadView(R.id.tv_mile_one);
        tv_mile_two = (TextView)loadView(R.id.tv_mile_two);
        tv_mile_three = (TextView)loadView(R.id.tv_mile_three);
        tv_time_one = (TextView)loadView(R.id.tv_time_one);
        tv_time_two = (TextView)loadView(R.id.tv_time_two);
        tv_time_three = (TextView)loadView(R.id.tv_time_three);
        ll_route_item = (LinearLayout)loadView(R.id.ll_route_item);

        rl_route_item_one = (LinearLayout)loadView(R.id.rl_route_item_one);
        rl_route_item_two = (LinearLayout)loadView(R.id.rl_route_item_two);
        rl_route_item_three = (LinearLayout)loadView(R.id.rl_route_item_three);
        // Raised so the route cards draw above sibling views that overlap them.
        ll_route_item.bringToFront();
        rl_route_item_one.setOnClickListener(this);
        rl_route_item_two.setOnClickListener(this);
        rl_route_item_three.setOnClickListener(this);

        trafficInfoTv = (TextView) loadView(R.id.traffic_info_tv);
        startNaviBtn = (TextView) loadView(R.id.btn_start_navi);
        startNaviBtn.setOnClickListener(this);
        stopNaviBtn = (ImageView) loadView(R.id.btn_stop_navi);
        stopNaviBtn.setOnClickListener(this);
        backToCarBtn = (ImageView) loadView(R.id.navi_back_to_car_btn);
        backToCarBtn.setOnClickListener(this);

        outIv = (ImageView) loadView(R.id.navi_out_iv);
        outIv.setOnClickListener(this);

        trafficIv = (ImageView) loadView(R.id.navi_traffic_iv);
        zoomPlusIv = (ImageView) loadView(R.id.navi_plus_iv);
        zoomMinusIv = (ImageView) loadView(R.id.navi_minus_iv);
        trafficIv.setOnClickListener(this);
        zoomPlusIv.setOnClickListener(this);
        zoomMinusIv.setOnClickListener(this);

        cameraIv = (ImageView) loadView(R.id.navi_camera_iv);
        naviCarSpeedTv = (TextView) loadView(R.id.navi_car_speed_iv);
        naviLimitSpeedTv = (TextView) loadView(R.id.navi_limit_speed_iv);
        naviInfoLeftRl = (RelativeLayout) loadView(R.id.navi_info_left_rl);
        naviInfoNextRoadDisTv = (TextView) loadView(R.id.navi_left_next_road_distance_tv);
        naviInfoNextRoadNameTv = (TextView) loadView(R.id.navi_left_next_road_name_tv);
        naviInfoLeftTv = (TextView) loadView(R.id.navi_left_info_tv);
        limitSpeedLL = (LinearLayout) loadView(R.id.navi_limit_speed_ll);
        naviCurrentRoadNameTv = (TextView) loadView(R.id.navi_current_road_name_tv);

        // Shown by startNaviModel and dismissed by either calculation callback; it is cancelable,
        // so the user can close it while a calculation is still running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("规划路径中...");
        progressDialog.setCanceledOnTouchOutside(true);
      progressDialog.setCancelable(true);
        //判断是否正在导航
      if (MapNaviListener.getInstance().isStartingNavi()) {
          onNavigating();
        }
      // 起点为空时取设备状态中的当前位置
        if (startLatLng == null && SystemAPI.instance().getStateInfo() != null) {
          double lat = SystemAPI.instance().getStateInfo().getLatitude();
            double lon = SystemAPI.instance().getStateInfo().getLongitude();
            startLatLng = new LatLng(lat, lon);
            searchViewHolder.pushStartPoint(startLatLng);
        }
        MobclickAgent.onEvent(mContext,"Navigation");


    }

    /**
     * Creates the client once; it reports to onLocationChanged, which stops it after the first
     * successful fix.
     */
    private void initLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mlocationClient.setLocationOption(MapUtils.getDefaultOption());
            mlocationClient.setLocationListener(this);
          mlocationClient.startLocation();
        }
    }


  @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Order matters: offNavigate resets the views but leaves isStartNavi true, so
        // cancelNaviModel still clears the routes before the singleton stops guiding.
        case R.id.navi_out_iv:
                Toolkits.MobclickAgentEvent(mContext,"Navigation","StopNavi");
                offNavigate();
                cancelNaviModel();
                MapNaviListener.getInstance().stopNavi();
           break;
        case R.id.navi_route_choice_tv:
          routeItemLL.setVisibility(View.GONE);
          break;
        // Highlights card one and greys the others, selects path routeIds[0] on the map and stores
        // index 0 for the start button. For example, with ids {12, 13, 14} this passes key 12, and
        // the second card would pass 13. routeIds is null until a calculation succeeds.
        case R.id.rl_route_item_one:
          rl_route_item_one.setBackgroundResource(R.drawable.navi_choice_bg_blue);
          rl_route_item_two.setBackgroundResource(R.drawable.navi_choice_bg);
          rl_route_item_three.setBackgroundResource(R.drawable.navi_choice_bg);
          tv_title_one.setTextColor(getResources().getColor(R.color.white));
          tv_title_two.setTextColor(getResources().getColor(R.color.gray_color));
          tv_title_three.setTextColor(getResources().getColor(R.color.gray_color));
          tv_mile_one.setTextColor(getResources().getColor(R.color.white));
          tv_mile_two.setTextColor(getResources().getColor(R.color.gray_color));
          tv_mile_three.setTextColor(getResources().getColor(R.color.gray_color));
          tv_time_one.setTextColor(getResources().getColor(R.color.white));
          tv_time_two.setTextColor(getResources().getColor(R.color.transparent_80));
          tv_time_three.setTextColor(getResources().getColor(R.color.transparent_80));
          MapUtils.setTransparency(routeOverlays, routeIds[0], zIndex++);
          routeId = 0;
          trafficInfo(routeId);
          mAMapNaviView.displayOverview();
          break;
        // Same as card one, but for index 1, the second path id.
        case R.id.rl_route_item_two:
          rl_route_item_one.setBackgroundResource(R.drawable.navi_choice_bg);
          rl_route_item_two.setBackgroundResource(R.drawable.navi_choice_bg_blue);
          rl_route_item_three.setBackgroundResource(R.drawable.navi_choice_bg);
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
          trafficInfo(routeId);
          mAMapNaviView.displayOverview();
          break;
        // Same as card one, but for index 2, the third path id.
        case R.id.rl_route_item_three:
          rl_route_item_one.setBackgroundResource(R.drawable.navi_choice_bg);
          rl_route_item_two.setBackgroundResource(R.drawable.navi_choice_bg);
          rl_route_item_three.setBackgroundResource(R.drawable.navi_choice_bg_blue);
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
          trafficInfo(routeId);
          mAMapNaviView.displayOverview();
          break;

        // Removes every overlay except the selected path's, then hands the singleton the card
        // index routeId, not the path id, and leaves for the drive screen.
        case R.id.btn_start_navi:
          for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            if (key != routeIds[routeId]) {
              routeOverlays.get(key).removeFromMap();
            }
          }
          onNavigating();
          MapNaviListener.getInstance().startNavi(routeId);
          Toolkits.MobclickAgentEvent(mContext,"Navigation","StartNavi");
          exit();
          break;
        // Shown only while guiding with the map unlocked (see onLockMap); pressing it re-locks the
        // view onto the car.
        case R.id.btn_stop_navi:
          if (!isLockMap) {
            mAMapNaviView.recoverLockMode();
          }
          break;
        case R.id.navi_back_to_car_btn:
          Toolkits.MobclickAgentEvent(mContext,"Navigation", "BacktoCar");
          mAMapNaviView.recoverLockMode();
          break;
        // Flips the traffic layer and keeps the icon in step with the new state.
        case R.id.navi_traffic_iv:
          if (mAMapNaviView.isTrafficLine()) {
            mAMapNaviView.setTrafficLine(false);
            trafficIv.setImageResource(R.drawable.navi_traffice_off);
          } else {
            mAMapNaviView.setTrafficLine(true);
            trafficIv.setImageResource(R.drawable.navi_traffice_on);
          }
          break;
        // Animates one level in from the current zoom, for example 17 to 18.
        case R.id.navi_plus_iv:
          Toolkits.MobclickAgentEvent(mContext, "Navigation", "ZoomIn");
          float zoomPlusSize = aMap.getCameraPosition().zoom;
          aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomPlusSize + 1f));
          break;
        case R.id.navi_minus_iv:
          Toolkits.MobclickAgentEvent(mContext,"Navigation", "ZoomOut");
          float zoomMinusSize = aMap.getCameraPosition().zoom;
          aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomMinusSize - 1f));
          break;
          // A configured value of 1 or 2 hands off to the AMap or Baidu Map app when that package
          // is installed. This screen finishes first, and a failed launch is only printed. Any
          // other value, or a missing app, opens the built-in search prefilled with the current
          // address text.
          case R.id.navi_destination_ll:
              int naviApp = GloableConfig.getInstance().getNaviApp();
              if (naviApp == 1
                      && AppUtils.isAppAvilible(this, "com.autonavi.minimap")) {
                  exit();
                  try {
                      Intent amapIntent = new Intent();
                      amapIntent.setAction("android.intent.action.VIEW");
                      amapIntent.addCategory("android.intent.category.DEFAULT");
                      Uri uri = Uri.parse("androidamap://navi?");
                      amapIntent.setData(uri);
                      startActivity(amapIntent);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              } else if (naviApp == 2
                      && AppUtils.isAppAvilible(this, "com.baidu.BaiduMap")) {
                  exit();

                  try {
                      Intent baiduIntent = new Intent();
                      baiduIntent.setData(Uri.parse("baidumap://map?"));
                      startActivity(baiduIntent);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }else {
                  Toolkits.MobclickAgentEvent(mContext, "Navigation", "Destination");
                  searchViewHolder.show(tv_address.getText().toString());
              }
            break;
        }
    }

    /**
     * Enters guidance mode: it hides the route and destination panels and re-locks the map onto
     * the car.
     */
    private void onNavigating() {
      isStartNavi = true;
      backRightIv.setVisibility(View.VISIBLE);
      backLeftIv.setVisibility(View.GONE);
      routeLL.setVisibility(View.GONE);
      searchIv.setVisibility(View.GONE);
      backToCarBtn.setVisibility(View.INVISIBLE);
      mAMapNaviView.recoverLockMode();
    }

    /**
     * Restores the browsing layout, but leaves isStartNavi alone so that a following
     * cancelNaviModel call still runs.
     */
    private void offNavigate() {
        backRightIv.setVisibility(View.GONE);
      backLeftIv.setVisibility(View.VISIBLE);
      naviCurrentRoadNameTv.setVisibility(View.GONE);
        naviInfoLeftRl.setVisibility(View.GONE);
        stopNaviBtn.setVisibility(View.GONE);
        searchIv.setVisibility(View.VISIBLE);
        mAMapNaviView.recoverLockMode();
    }

    /**
     * Created in initView; it receives the city from location fixes and the start point from
     * device state, and it is dismissed whenever a calculation starts or routes are cancelled.
     */
    private AMapSearchViewHolder searchViewHolder;
    /**
     * Needs startLatLng to be set; it is called only after a successful fix has set it.
     */
    private void initLocationMarker() {
        myLocationMarker = aMap.addMarker(new MarkerOptions().position(startLatLng)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_car)));
        myLocationMarker.setVisible(true);
    }

    /**
     * Centers the map without changing zoom; a null position is ignored.
     */
    private void showMyLocation(LatLng ll) {
        if (ll != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (isStartNavi) {
            return;
        }
      if (amapLocation.getErrorCode() == 0) {
            if(searchViewHolder != null && amapLocation.getCity() != null){
              searchViewHolder.setCityCode(amapLocation.getCity());
          }
          startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

          //初始首次定位
            if (!isFirstLocation) {
              isFirstLocation = true;
              showMyLocation(startLatLng);
          }
            // Location stops after each successful fix, and this activity never calls
            // startLocation again, so only the first good fix updates the origin.
            mlocationClient.stopLocation();

            // The marker is added only if none exists; clearRouteLines sets it back to null.
            if (myLocationMarker == null) {
              initLocationMarker();
            }
      } else if (amapLocation.getErrorCode() == 13) {

      } else if (amapLocation.getErrorCode() == 4) {

      } else if (amapLocation.getErrorCode() == 11) {

      }

    }

    /**
     * Strategy value from strategyConvert, passed to the route calculation.
     */
    private int strategyFlag = 0;


    /**
     * Draws the path stored under routeAppInt with custom traffic textures and start and end icons
     * scaled to 120x120 pixels. It sets the overlay to 0.4 transparency so it starts faint, then
     * stores it under the same id that trafficInfo and the start button use.
     */
    private void drawNaviRoute(int routeAppInt) {
      AMapNaviPath path = MapNaviListener.getInstance().getNaviPaths().get(routeAppInt);
      RouteOverLay routeOverLay = new RouteOverLay(aMap, path, mContext);
      routeOverLay.setTrafficLine(true);
      RouteOverlayOptions op = new RouteOverlayOptions();
         op.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_green));
         op.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_slow));
         op.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_bad));
         op.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_grayred));
         op.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_no));
         op.setArrowOnTrafficRoute(BitmapFactory.decodeResource(getResources(), R.drawable.custtexture_aolr));
      routeOverLay.setRouteOverlayOptions(op);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drive_start_icon);
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.drive_end_icon);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        Bitmap thumb1 = Bitmap.createScaledBitmap(bmp1, 120, 120, true);
        bmp.recycle();
        bmp1.recycle();
        routeOverLay.setStartPointBitmap(thumb);
        routeOverLay.setEndPointBitmap(thumb1);
        routeOverLay.addToMap();
        routeOverLay.setTransparency(0.4f);
        routeOverlays.put(routeAppInt, routeOverLay);
    }

    /**
     * id is a card index, mapped through routeIds. The congestion length sums only segments with a
     * status above 2; for example, segments (3, 200 m), (1, 500 m) and (4, 150 m) give 350. The
     * first number is the size of getAllCameras. Any exception, including a null routeIds, is
     * printed and the text is left unchanged.
     */
    private void trafficInfo(int id){
      int trafficLen = 0;
      try{
          List<AMapTrafficStatus> trafficStatusList = MapNaviListener.getInstance().getNaviPaths()
                  .get(routeIds[id]).getTrafficStatuses();
          for (AMapTrafficStatus aMapTrafficStatus : trafficStatusList) {
              // 只累计状态值大于2的拥堵路段
              if (aMapTrafficStatus.getStatus() > 2) {
                  trafficLen = trafficLen + aMapTrafficStatus.getLength();
              }
          }
          String traffic = "红绿灯"+MapNaviListener.getInstance().getNaviPaths()
                  .get(routeIds[id]).getAllCameras().size()+"个\n"+"拥堵"+ trafficLen+"米";
          trafficInfoTv.setText(traffic);
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    /**
     * 设置路径策略
     * */
    private void setDriveRouteStrategy(int[] routeId) {
      // Card one starts as the default selection, matching the setTransparency call on routeIds[0]
      // that follows in onCalculateMultipleRoutesSuccess; any id count other than 1, 2 or 3 leaves
      // the cards as they were.
      rl_route_item_one.setBackgroundResource(R.drawable.navi_choice_bg_blue);
      rl_route_item_two.setBackgroundResource(R.drawable.navi_choice_bg);
      rl_route_item_three.setBackgroundResource(R.drawable.navi_choice_bg);
      trafficInfo(0);
      if (routeId.length ==1 ){
        // With a single route, only card one is visible, and it always gets the recommended label.
        mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
        timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
        lightOne= MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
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
      }else if(routeId.length == 2){
        // With two routes, time and length decide the labels, and step counts break the remaining
        // cases. For example, times 1200 and 1500 with lengths 10000 and 8000 take the first
        // branch. Equal time and length also take it.
        rl_route_item_one.setVisibility(View.VISIBLE);
        rl_route_item_two.setVisibility(View.VISIBLE);
        rl_route_item_three.setVisibility(View.GONE);
        mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
        timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
        lightOne= MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
        mileTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllLength();
        timeTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllTime();
        lightTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getStepsCount();
        if (timeOne <= timeTwo && mileOne >= mileTwo){
          //路线一时间最短，路线二距离最短
          tv_title_one.setText(R.string.route_time);
          tv_title_two.setText(R.string.route_mile);
        }else if(timeOne<=timeTwo && mileOne <= mileTwo){
          // Route one is both faster and no longer, so it gets the smooth label. Route two gets
          // the traffic-light label only when it has fewer steps.
          if(lightOne<=lightTwo){
            tv_title_one.setText(R.string.route_smooth);
            tv_title_two.setText(R.string.route_two);
          }else{
            tv_title_one.setText(R.string.route_smooth);
            tv_title_two.setText(R.string.route_traffic_light);
          }
        }else if(timeOne>=timeTwo && mileOne <= mileTwo){
          // Route two is faster but route one is no longer, so route one gets the distance label;
          // route two's label again depends on the step counts.
          if(lightOne<=lightTwo){
            tv_title_one.setText(R.string.route_mile);
            tv_title_two.setText(R.string.route_two);
          }else{
            tv_title_one.setText(R.string.route_mile);
            tv_title_two.setText(R.string.route_traffic_light);
          }
        }else{
          // Reached only when route one is strictly slower and strictly longer.
          tv_title_one.setText(R.string.route_push);
          tv_title_two.setText(R.string.route_two);
        }
        // Only card one is styled as selected. The third card's colours are left alone because it
        // is hidden for two routes.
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
      }else if(routeId.length ==3){
        // With three routes, only routes one and two are compared by time and length. Route three
        // gets the traffic-light label only when its step count is no greater than both others.
        // For example, steps 30, 25 and 20 give route three that label in any of the first three
        // branches.
        mileOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllLength();
        timeOne = MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getAllTime();
        lightOne= MapNaviListener.getInstance().getNaviPaths().get(routeId[0]).getStepsCount();
        lightTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getStepsCount();
        mileTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllLength();
        timeTwo = MapNaviListener.getInstance().getNaviPaths().get(routeId[1]).getAllTime();
        lightThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getStepsCount();
        mileThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getAllLength();
        timeThree = MapNaviListener.getInstance().getNaviPaths().get(routeId[2]).getAllTime();
        rl_route_item_one.setVisibility(View.VISIBLE);
        rl_route_item_two.setVisibility(View.VISIBLE);
        rl_route_item_three.setVisibility(View.VISIBLE);

        if (timeOne <= timeTwo && mileOne >= mileTwo){
          //路线一时间最短，路线二距离最短
          if(lightThree <= lightOne && lightThree <= lightTwo){
            // Route three does not have the fewest steps here, so it keeps the generic third
            // label.
            tv_title_one.setText(R.string.route_time);
            tv_title_two.setText(R.string.route_mile);
            tv_title_three.setText(R.string.route_traffic_light);
          }else{
            tv_title_one.setText(R.string.route_time);
            tv_title_two.setText(R.string.route_mile);
            tv_title_three.setText(R.string.route_three);
          }
        }else if(timeOne <= timeTwo && mileOne <= mileTwo){
          // Route three wins on steps first; otherwise route two can take the traffic-light label
          // when it has no more steps than routes one and three.
          if(lightThree <= lightOne && lightThree <= lightTwo){
            tv_title_one.setText(R.string.route_smooth);
            tv_title_two.setText(R.string.route_two);
            tv_title_three.setText(R.string.route_traffic_light);
          }else if(lightTwo <= lightOne && lightTwo <= lightThree){
            // If no route wins on steps, the else branch falls back to the recommended and generic
            // labels, even though route one is faster and shorter.
            tv_title_one.setText(R.string.route_smooth);
            tv_title_two.setText(R.string.route_traffic_light);
            tv_title_three.setText(R.string.route_three);
          }else{
            tv_title_one.setText(R.string.route_push);
            tv_title_two.setText(R.string.route_two);
            tv_title_three.setText(R.string.route_three);
          }
        }else if(timeOne >= timeTwo && mileOne <= mileTwo){
          if(lightThree <= lightOne && lightThree <= lightTwo){
            tv_title_one.setText(R.string.route_mile);
            tv_title_two.setText(R.string.route_two);
            tv_title_three.setText(R.string.route_traffic_light);
          }else if(lightTwo <= lightOne && lightTwo <= lightThree){
            tv_title_one.setText(R.string.route_mile);
            tv_title_two.setText(R.string.route_traffic_light);
            tv_title_three.setText(R.string.route_three);
          }else{
            tv_title_one.setText(R.string.route_push);
            tv_title_two.setText(R.string.route_two);
            tv_title_three.setText(R.string.route_three);
          }
        }else{
          tv_title_one.setText(R.string.route_push);
          tv_title_two.setText(R.string.route_two);
          tv_title_three.setText(R.string.route_three);
        }
        // Only card one is styled as selected; cards two and three get the grey and translucent
        // colours.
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
    public void onSearchSuccess(String locationName, NaviLatLng point) {
      cancelNaviModel();
        if (startLatLng != null) {
          startNaviModel(point);
        } else {
          Toolkits.showToast(mContext,getResources().getString(R.string.map_load_fail));
        }
          tv_address.setText(locationName);
    }

  /**
   * The four route preferences default to avoid-jams and prefer-highway on, with tolls and
   * no-highway off. They are passed to strategyConvert in a different order from the one they are
   * read in.
   */
  private void startNaviModel(NaviLatLng endPoint) {
      progressDialog.show();
      searchViewHolder.dismiss();
      boolean newJam = (boolean) SPUtils.get(mContext, "route_jam", true);
      boolean newMoney = (boolean) SPUtils.get(mContext, "route_money", false);
      boolean newNoHighWay = (boolean) SPUtils.get(mContext, "route_no_highway", false);
      boolean newHighWay = (boolean) SPUtils.get(mContext, "route_highway", true);
      strategyFlag = MapNaviListener.getInstance().strategyConvert(newJam, newNoHighWay, newMoney, newHighWay);
      if (!MapNaviListener.getInstance().calculateDriveRoute(startLatLng.latitude, startLatLng.longitude,
              endPoint.getLatitude(), endPoint.getLongitude(), strategyFlag))
        onCalculateRouteFailure(0); // no navigator: no answer will come
    }

    /**
     * Works only while isStartNavi is true, so a search made outside guidance leaves the existing
     * overlays to be cleared in onCalculateMultipleRoutesSuccess.
     */
    private void cancelNaviModel() {
        if (isStartNavi) {
            isStartNavi = false;
            clearRouteLines();
            showMyLocation(startLatLng);
          tv_address.setText(getResources().getString(R.string.route_search));
          searchViewHolder.dismiss();
      }
    }

    /**
     * aMap.clear() also removes the car marker, so the marker reference is dropped here to let
     * initLocationMarker add a fresh one.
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
      // routeIds must be assigned before setDriveRouteStrategy, because its trafficInfo(0) call
      // reads it. Old overlays are cleared before the new ones are drawn, then the first route is
      // selected by default.
      routeId = 0;
      routeIds = ids;
      progressDialog.dismiss();
      routeLL.setVisibility(View.VISIBLE);
      searchIv.setVisibility(View.GONE);

      setDriveRouteStrategy(ids);
      clearRouteLines();
      for (int i = 0; i < ids.length; i++) {
        drawNaviRoute(ids[i]);
      }
      MapUtils.setTransparency(routeOverlays, routeIds[0], zIndex++);
      mAMapNaviView.displayOverview();
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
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
        String dis = "";
        String unit = "";
        if (retainDistance < 1000) {
            dis = retainDistance + "";
            unit = "米后";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            dis = decimalFormat.format(retainDistance / 1000f);
            unit = "公里后";
        }
        naviInfoNextRoadDisTv.setText(dis + unit);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText("剩余  " + TimeDisUtil.getRestDis(pathLeftDis) +
          TimeDisUtil.getRestTime(pathLeftTime));
        naviCarSpeedTv.setText(SystemAPI.instance().getStateInfo().getSpeedKm() + "");
        naviCurrentRoadNameTv.setText(naviinfo.getCurrentRoadName());
    }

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
    public void onNaviMapMode(int isLock) {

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
    public void onLockMap(boolean isLock) {
      isLockMap = isLock;
      if (isLockMap) {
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
    public void showCross(AMapNaviCross aMapNaviCross) {
      naviCrossIv.setImageBitmap(aMapNaviCross.getBitmap());
      naviCrossIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCross() {
      naviCrossIv.setVisibility(View.INVISIBLE);
    }


    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
      driveWayView.loadDriveWayBitmap(bytes, bytes1);
      driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
      driveWayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
            AMapNaviCameraInfo cameInfo = aMapNaviCameraInfos[0];
            if (cameInfo != null) {
              if (cameInfo.getCameraDistance() < 50) {
                    cameraIv.setVisibility(View.GONE);
              } else {
                    cameraIv.setVisibility(View.VISIBLE);
              }
              if (cameInfo.getCameraType() == 0) {
                    limitSpeedLL.setVisibility(View.VISIBLE);
                    naviLimitSpeedTv.setText(cameInfo.getCameraSpeed() + "");
              } else {
                    limitSpeedLL.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            cameraIv.setVisibility(View.INVISIBLE);
            limitSpeedLL.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapTypeChanged(int mapType) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }








}
