/*
 * Shows the first trip returned by TravelManager: its GPS route on an AMap centred on the start
 * point, a score with a star image, title image and remark picked by score band, event counts,
 * start and end time with address, and distance, duration and speed figures. Sharing is two-step
 * and asynchronous. The first tap asks the map for a screenshot, and the callback swaps the live
 * map for that image. After 100 ms it renders the whole entireLL into bitmapToShare and opens the
 * share popup. Later taps reuse the cached bitmap. MapView lifecycle calls are forwarded from the
 * activity's own, and QQ share results from onActivityResult.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.MapManager;
import com.telmevia.jmqx.manager.ShareManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1.显示地图轨迹，行车分数，评价含有行车事件，起止时间...
 */
public class DriveStatisticActivity extends CenterTitleActivity implements View.OnClickListener, AMap.OnMapScreenShotListener {
    //转发时候的bm
    private Bitmap bitmapToShare = null;
    /**
     * Lifecycle-bound map view. Each activity lifecycle callback below forwards to it.
     */
    private MapView mapView;
    private AMap aMap;
    private ImageView mapImgIv;
    private ImageView titleIv;
    private ImageView starIv;
    private TextView pointTv;
    private TextView describeTv;
    private TextView startTv;
    private TextView endTv;
    private TextView amapLdwTv;
    private TextView amapFcwTv;
    private TextView amapAddTv;
    private TextView amapSlowTv;
    private TextView amapTurnTv;
    private TextView amapOverTv;
    private TextView amapRangeTv;
    private TextView mile;
    private TextView time;
    private TextView upSpeed;
    private TextView avgSpeed;
    private Point point;
    /**
     * Remains 0 when there is no trip, which also suppresses the share analytics event.
     */
    private int travelScore = 0;
    /**
     * Root container captured as the shareable image.
     */
    private LinearLayout entireLL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterTitle(getString(R.string.drive_statistics));
        mapView = (MapView) findViewById(R.id.map);
        // Must receive the saved state before getMap is used. onResume, onPause,
        // onSaveInstanceState and onDestroy forward to the map in the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        //隐藏高德地图缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(1);
        initView();
        //是否显示qq
        ShareManager.getInstance().setQQvisible(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_statistics;
    }

    private void initView() {
        point = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(point);
        TextView rightTv = (TextView) loadView(R.id.common_top_layout_right);
        rightTv.setText(getString(R.string.share_to));
        rightTv.setOnClickListener(this);


        entireLL = (LinearLayout) loadView(R.id.drive_statistics_entire_ll);
        mapImgIv = (ImageView) loadView(R.id.drive_statistics_map_img_iv);
        titleIv = (ImageView) loadView(R.id.drive_statistics_title_iv);
        starIv = (ImageView) loadView(R.id.drive_statistics_star_iv);
        pointTv = (TextView) loadView(R.id.drive_statistics_point_tv);
        describeTv = (TextView) loadView(R.id.drive_statistics_title_describe_tv);

        startTv = (TextView) loadView(R.id.drive_record_start_point_tv);
        endTv = (TextView) loadView(R.id.drive_record_end_point_tv);

        amapLdwTv = (TextView) loadView(R.id.amap_detail_road_tv);
        amapFcwTv = (TextView) loadView(R.id.amap_detail_car_tv);
        amapAddTv = (TextView) loadView(R.id.amap_detail_add_tv);
        amapSlowTv = (TextView) loadView(R.id.amap_detail_slow_tv);
        amapTurnTv = (TextView) loadView(R.id.amap_detail_turn_tv);
        amapOverTv = (TextView) loadView(R.id.amap_detail_over_tv);
        amapRangeTv = (TextView) loadView(R.id.amap_detail_range_tv);

        mile = (TextView) loadView(R.id.profit_mile);
        time = (TextView) loadView(R.id.profit_time);
        upSpeed = (TextView) loadView(R.id.profit_max_speed);
        avgSpeed = (TextView) loadView(R.id.profit_avg_speed);


        // With an empty list, nothing below runs and every view keeps its layout defaults.
        List<Travel> travelList = TravelManager.getInstance(this).getTravelList();
        if (travelList.size() != 0) {
            //只取第一个
            Travel travel = travelList.get(0);
            if (travel != null) {
                MapManager.getInstance().initIcon();
                //行程期间的gps
                List<Gps> gpsList = TravelManager.getInstance(mContext).getTravelGpsList(travel.getStartTime());
                List<Event> eventList = TravelManager.getInstance(mContext).getTravelEventList(travel.getStartTime());

                if (aMap != null) {
                    LatLng latLng = new LatLng(travel.getStartLat(), travel.getStartLon());
                    // Zoom 17, centred on the trip's start coordinates.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                }
                // The route and event markers are drawn only when the trip has at least one GPS
                // point.
                if (gpsList.size() > 0) {
                    MapManager.getInstance().showGpsRoute(aMap, gpsList, eventList, travel);
                }
                int totalScore = travel.getTravelScore();
                this.travelScore = totalScore;
                pointTv.setText("" + totalScore);

                //按分数段选择星级、称号图片和评语
                int staDrawable;
                int titDrawable;
                String describe;
                // Bands are checked from the top down. 100 gives star5 with level1. 97 to 99 give
                // star5 with level2. 93 to 96 give star4dot5 with level3, and 90 to 92 star4dot5
                // with level4. 87 to 89 give star4 with level5, and 84 to 86 star4 with level6. 80
                // to 83 give star3dot5 with level7, and 75 to 79 star3dot5 with level8. Anything
                // 74 or below, including negatives, gives star3 with level9. For example, 91
                // passes the >89 test but not >92, so it gets star4dot5 with level4.
                if (totalScore > 96) {
                    staDrawable = R.drawable.drive_statistics_point_star5;
                    titDrawable = R.drawable.drive_statistics_title_level2;
                    describe = "车开得那么好，颜值一定很高";
                    if (totalScore == 100) {
                        titDrawable = R.drawable.drive_statistics_title_level1;
                        describe = "憋说话，快来膜拜！";
                    }
                } else if (totalScore > 89) {
                    staDrawable = R.drawable.drive_statistics_point_star4dot5;
                    if (totalScore > 92) {
                        titDrawable = R.drawable.drive_statistics_title_level3;
                        describe = "有生之年，智勇双全，无法幸免";
                    } else {
                        titDrawable = R.drawable.drive_statistics_title_level4;
                        describe = "祖国的道路安全，我来守护";
                    }
                } else if (totalScore > 83) {
                    staDrawable = R.drawable.drive_statistics_point_star4;
                    if (totalScore > 86) {
                        titDrawable = R.drawable.drive_statistics_title_level5;
                        describe = "最好的路，从来不是套路";
                    } else {
                        titDrawable = R.drawable.drive_statistics_title_level6;
                        describe = "祖传车技，传男不传女";
                    }
                } else if (totalScore > 74) {
                    staDrawable = R.drawable.drive_statistics_point_star3dot5;
                    if (totalScore > 79) {
                        titDrawable = R.drawable.drive_statistics_title_level7;
                        describe = "开车需谨慎，变道先打灯";
                    } else {
                        titDrawable = R.drawable.drive_statistics_title_level8;
                        describe = "告警音此起彼伏！其实我是一个演奏家";
                    }
                } else {
                    staDrawable = R.drawable.drive_statistics_point_star3;
                    titDrawable = R.drawable.drive_statistics_title_level9;
                    describe = "开车如戏，全靠运气！这位兄台，飙车吗？";
                }
                titleIv.setImageResource(titDrawable);
                starIv.setImageResource(staDrawable);
                describeTv.setText(describe);

                startTv.setText(DateUtils.millisecondToMDHmDate(travel.getStartTime()) + " " + TravelManager.getInstance(mContext).getAddress(travel.getStartLat(), travel.getStartLon()));
                endTv.setText(DateUtils.millisecondToMDHmDate(travel.getEndTime()) + " " + TravelManager.getInstance(mContext).getAddress(travel.getEndLat(), travel.getEndLon()));
                amapLdwTv.setText(travel.getLdw() + "次");
                amapFcwTv.setText(travel.getTtc() + "次");
                amapAddTv.setText(travel.getAccFront() + "次");
                amapSlowTv.setText(travel.getAccSidle() + "次");
                amapTurnTv.setText(travel.getAccTurn() + "次");
                amapOverTv.setText(travel.getOverSpeed() + "次");
                amapRangeTv.setText(travel.getHmw() + "次");


                // The distance is truncated to an int, divided by 1000 and shown with one decimal.
                // For example, 15678 becomes 15.678, shown as "15.7".
                mile.setText("" + new DecimalFormat("0.0").format(travel.getTotalDistance().intValue() / 1000.0));
                // The total time is truncated to an int before it is formatted by
                // DateUtils.secToTime.
                time.setText(DateUtils.secToTime(travel.getTotalTime().intValue()));
                upSpeed.setText("" + travel.getMaxSpeed());
                avgSpeed.setText("" + travel.getAverageSpeed());

            }

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_top_layout_right:
                Log.e("ds", "bitmapToShare=" + bitmapToShare);
                // The screenshot arrives asynchronously in onMapScreenShot(Bitmap, int), which
                // builds and caches bitmapToShare and opens the popup. Until that has happened,
                // each tap requests a new screenshot.
                if (bitmapToShare == null) {
                    aMap.getMapScreenShot(this);

                } else {
                    ShareManager.getInstance().showPopWinSharePic(mContext, mapImgIv, bitmapToShare);
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("Share", "" + travelScore);
                // Recorded on every share tap, whether or not a bitmap exists yet, but only when a
                // trip score above 0 was loaded.
                if (travelScore > 0) {
                    MobclickAgent.onEvent(this, "TripShare", map);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Dropped after the map view is destroyed so the map object is not used afterwards.
        aMap = null;
    }

    /**
     * This single-argument callback does nothing. The work is done in the two-argument overload
     * below.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        // A status of 0 is treated as a failed render. Only the toast is shown and nothing is
        // cached, so the next tap tries again.
        if (i == 0) {
            Toolkits.showToast(this, R.string.map_render_fail);
        } else {
            //用地图截图替换地图控件，再生成整页图片并打开分享窗口
            mapImgIv.setVisibility(View.VISIBLE);
            // Hiding the live map and showing the captured image means the later draw of entireLL
            // contains a picture of the map.
            mapImgIv.setBackground(new BitmapDrawable(getResources(), bitmap));
            mapView.setVisibility(View.GONE);
            //延迟100毫秒
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The measured size of the container sets the bitmap size. A zero width or
                    // height would make Bitmap.createBitmap throw IllegalArgumentException.
                    int entileWidth = entireLL.getMeasuredWidth();
                    int entileHeight = entireLL.getMeasuredHeight();
                    bitmapToShare = convertViewToBitmap(entireLL, entileWidth, entileHeight);

                    ShareManager.getInstance().showPopWinSharePic(mContext, mapImgIv, bitmapToShare);

                }
            }, 100);

        }
    }

    /**
     * Draws the view at its own origin onto a new ARGB_8888 bitmap of the given size. Any part of
     * the view beyond that size is cropped, and any uncovered area stays transparent.
     */
    public static Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ分享回调
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance().qqShareListener);
        }
    }
}
