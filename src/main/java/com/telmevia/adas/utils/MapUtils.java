/*
 * Static helpers for the AMap navigation and map libraries. One fills the navigation view's option
 * object with display, rerouting, texture and marker settings, and one returns a low-power
 * location option. The rest frame two points in the camera and highlight one route overlay among
 * several. The methods share no state, and zoomToSpan builds its camera target through
 * getLatLngBounds.
 */
package com.telmevia.adas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.telmevia.adas.R;

public class MapUtils {

    /**
     * Changes and returns the options object already held by the view, so no new options instance
     * is made. DrawRoute goes straight to setAutoDrawRoute, and every bitmap is decoded from app
     * resources again on each call.
     */
    public static AMapNaviViewOptions getAmapNaviViewOptions(Context context, AMapNaviView view, boolean DrawRoute) {
        // 页面设置参数
        AMapNaviViewOptions viewParams = view.getViewOptions();
        viewParams.setSettingMenuEnabled(false);// 不显示菜单
        viewParams.setCompassEnabled(false);// 不显示指南针（指南针仅在车头方向非正北朝上模式下显示）
        viewParams.setLaneInfoShow(false);// 不显示车道导航
        // Day skin is only the starting value; it is switched to night further down once the
        // current hour is known.
        viewParams.setNaviNight(false);// 默认昼间皮肤
        // 偏航后是否重新计算路线
        viewParams.setReCalculateRouteForYaw(true);
        // 拥堵后是否重新计算路线
        viewParams.setReCalculateRouteForTrafficJam(true);
        viewParams.setTrafficBarEnabled(false);
        // 获取交通设施点的数据更新 例：摄像头、限速路标 型
        viewParams.setTrafficInfoUpdateEnabled(true);
        viewParams.setCameraInfoUpdateEnabled(true);
        //设置进出地图界面的时候屏幕是不是一直亮。
        viewParams.setScreenAlwaysBright(true);
        //全程全览和进入全览的时候  是不是自动修改地图的大小  保证路线能全部显示
        viewParams.setAutoChangeZoom(true);
        //设置是不是要计算路线  在UI上将路线画出来
        viewParams.setAutoDrawRoute(DrawRoute);
        // 设置过路口显示的界面是不是模拟界面的那种放大图
        viewParams.setCrossDisplayShow(false);
        //设置实际应用中路口放大图界面显示
        viewParams.setRealCrossDisplayShow(false);
        //设置导航引导线的颜色
        viewParams.setLeaderLineEnabled(Color.RED);
        // One texture per traffic level, so the route line shows congestion by image rather than
        // plain colour.
        RouteOverlayOptions op = new RouteOverlayOptions();
        op.setSmoothTraffic(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_green));
        op.setSlowTraffic(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_slow));
        op.setJamTraffic(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_bad));
        op.setVeryJamTraffic(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_grayred));
        op.setUnknownTraffic(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_no));
        op.setArrowOnTrafficRoute(BitmapFactory.decodeResource(context.getResources(), R.drawable.custtexture_aolr));
        viewParams.setRouteOverlayOptions(op);
        // 根据时间自动切换昼夜皮肤
        final int mHour = DateUtils.getHour(System.currentTimeMillis());
        // Night skin applies outside the hours 6 to 17 inclusive: hour 5 or 18 gives night, while
        // hour 6 or 17 keeps day.
        if (mHour < 6 || mHour > 17) {
            viewParams.setNaviNight(true);
        }
        // 获取四角显示
        viewParams.setFourCornersBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.navi_4_corners_icon));
        //设置导航车图标。
        viewParams.setCarBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.navi_car_icon));
        //设置地图锁定时间 30分钟。
        viewParams.setLockMapDelayed(1800000L);
        //设置界面是否可见
        viewParams.setLayoutVisible(false);
        //设置车在地图的中间位置  高度为地图高度的一半 X 的比例为 0.5
        viewParams.setPointToCenter(0.5, 0.5);
        //设置地图是否倾斜
        viewParams.setTilt(0);
        //设置自定义的起点、终点图片  缩放为 120 * 120 Bitmap
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.drive_start_icon);
        Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.drive_end_icon);
        // Both markers are scaled to 120 by 120 pixels with filtering, and the source bitmaps are
        // recycled only after the scaled copies exist.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        Bitmap thumb1 = Bitmap.createScaledBitmap(bmp1, 120, 120, true);
        bmp.recycle();
        bmp1.recycle();
        viewParams.setStartPointBitmap(thumb);
        viewParams.setEndPointBitmap(thumb1);
        return viewParams;
    }

    /**
     * 初始化定位
     */
    public static AMapLocationClientOption getDefaultOption() {
        // Only the location mode is set; every other field keeps the library default.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //Hight_Accuracy为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);// 设置定位模式为低功耗模式
        return mOption;
    }

    /**
     * The builder grows a box to cover each included point, so the smaller latitude and longitude
     * form the south-west corner: (31, 121) and (30, 120) give south-west (30, 120) and north-east
     * (31, 121).
     */
    public static LatLngBounds getLatLngBounds(LatLng startPoint, LatLng endPoint) {
        //构造地理范围（西南、东北方向的经纬度）
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(startPoint);
        b.include(endPoint);
        return b.build();
    }

    /**
     * 显示地图路线
     *
     * @param aMap       地图
     * @param startPoint 起点
     * @param endPoint   终点
     */
    public static void zoomToSpan(AMap aMap, LatLng startPoint, LatLng endPoint) {
        // A null map or start point leaves the camera where it is. 300 is the padding in pixels
        // around the bounds, and any error from the animation is printed rather than thrown.
        if (startPoint != null && aMap != null) {
            try {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(startPoint, endPoint), 300));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置路线透明度
     *
     * @param id 要设置透明度的ID
     */
    public static void setTransparency(SparseArray<RouteOverLay> mRouteOverLays, int id, int zIndex) {
        // Dims every overlay to 0.4 first and only then makes the chosen one opaque and sets its z
        // index, so one route stands out; in the reverse order the chosen route would be dimmed
        // too. id must be a key in the array.
        for (int i = 0; i < mRouteOverLays.size(); i++) {
            int key = mRouteOverLays.keyAt(i);
            mRouteOverLays.get(key).setTransparency(0.4f);
        }
        mRouteOverLays.get(id).setTransparency(1);
        // 更改路线图层高度
        mRouteOverLays.get(id).setZindex(zIndex);
    }

}
