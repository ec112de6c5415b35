/*
 * Stand-in for AMap's AMapNaviViewListener (com.amap.api.navi), which no registry here serves: the
 * navigation view's callbacks, exactly those the app implements. AMapNaviView calls
 * onNaviViewLoaded after onCreate and onLockMap when the car lock is left or taken back.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mapMode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();

    void onMapTypeChanged(int mapType);

    void onNaviViewShowMode(int showMode);
}
