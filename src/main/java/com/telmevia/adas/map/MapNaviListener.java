/*
 * Connects the AMap navigation engine to the rest of the app. It creates one AMapNavi instance and
 * keeps it in aimless (cruise) mode, so traffic and camera broadcasts arrive even without a route.
 * On request it plans a route and starts it. Engine callbacks go out three ways: spoken text goes
 * to TTSController; limit-speed and camera events are posted through EventUtils and sent to the
 * BLE LED device when one exists; route, lane and cross events go to one optional MapNaviCallback.
 * initAMapNavi must run first. calculateDriveRoute then waits for onCalculateRouteSuccess to store
 * the route ids that startNavi indexes into.
 */
package com.telmevia.adas.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.telmevia.adas.Constants;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.utils.ChineseToNumberUtils;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.eventbus.UpdateCameraEvent;
import com.telmevia.jmqx.eventbus.UpdateLimitSpeedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MapNaviListener implements AMapNaviListener {
	private final static String TAG = "MapNaviListener";
	private static MapNaviListener INSTANCE;
	
	/**
	 * Creates the shared instance on the first call. All engine, route and navigation state lives
	 * in this one object.
	 */
	public static MapNaviListener getInstance() {
		if (INSTANCE == null)
			INSTANCE = new MapNaviListener();
		return INSTANCE;
	}
	
	/**
	 * 导航类
	 */
	protected AMapNavi mAMapNavi;
	/**
	 * Aimless-mode code from setBrocastType, in the range 0 to 3. stopNavi restarts aimless mode
	 * with it, so it always carries the last traffic and camera choice.
	 */
	private int brocastType;
	private Context mContext;
	private Logger log = Logger.getLogger(MapNaviListener.class);

	public NaviLatLng startLL;
	public NaviLatLng endLL;
	public int strategy = 0;
	
	/**
	 * True from a successful startNavi until stopNavi. It decides whether onNaviInfoUpdate
	 * forwards data and whether stopNavi announces the stop and clears the LED display.
	 */
	private boolean isStartingNavi = false;
	
	public NaviInfo naviinfo;
	/**
	 * Set by onReCalculateRouteForYaw and cleared each time calculateDriveRoute is accepted by the
	 * engine.
	 */
	public boolean isYaw = false;
	
	/**
	 * 保存当前算好的路线
	 */
	private int[] routeId;

	/**
	 * At most one receiver is held. Every relay checks it for null, so events are dropped while
	 * none is set.
	 */
	public interface MapNaviCallback {
		void showCross(AMapNaviCross aMapNaviCross);
		void hideCross();
		void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfos,
				byte[] laneRecommendedInfos);
		void hideLaneInfo();
		void onArriveDestination();
		void onCalculateRouteFailure(int errorInfo);
		void onCalculateMultipleRoutesSuccess(int[] routeIds);
		void onNaviInfoUpdate(NaviInfo naviInfo);
		void updateCameraInfo(AMapNaviCameraInfo[] aMapCameraInfos);
	}

	public void setMapNaviCallback(MapNaviCallback mapNaviCallback) {
		this.mapNaviCallback = mapNaviCallback;
	}

	public MapNaviCallback getMapNaviCallback() {
		return mapNaviCallback;
	}

	private MapNaviCallback mapNaviCallback;

	/**
	 * Always stores the context. The engine is created only when brocastType is non-zero and no
	 * engine exists yet; with both config flags at 0 nothing else happens and mAMapNavi stays
	 * null. When created, it starts aimless mode, registers this listener, then sets broadcast
	 * mode 2 and an emulator speed of 90.
	 */
	public void initAMapNavi(Context mContext) {
		this.mContext = mContext;
		int traffic = GloableConfig.getInstance().getIntValue(ConfigEnum.TRAFFIC_INFO);
		int camera = GloableConfig.getInstance().getIntValue(ConfigEnum.CAMERA_INFO);
		brocastType = setBrocastType(traffic , camera);
		if((brocastType != 0) && mAMapNavi == null) {
			mAMapNavi = AMapNavi.getInstance(mContext);
			mAMapNavi.startAimlessMode(brocastType);
			Log.i(TAG, "StartAimlessMode = " + brocastType);
			mAMapNavi.addAMapNaviListener(MapNaviListener.this);
			mAMapNavi.setBroadcastMode(2);
			mAMapNavi.setEmulatorNaviSpeed(90);
			log.info("do initAMapNavi！");
		}
	}
	
	public HashMap<Integer, AMapNaviPath> getNaviPaths() {
		return mAMapNavi.getNaviPaths();
	}
	
	/**
	 * Maps two 0/1 flags to an aimless-mode code: both on gives 3, traffic only gives 2, camera
	 * only gives 1, both off gives 0. Any other pair, for example traffic=2, keeps the default of
	 * 3.
	 */
	private int setBrocastType(int traffic, int camera) {
		int brocastType = 3;
		if(traffic == 1 && camera ==1) {
			brocastType = 3;
		} else if(traffic == 1 && camera == 0) {
			brocastType = 2;
		} else if(traffic == 0 && camera == 1) {
			brocastType = 1;
		} else if(traffic == 0 && camera == 0){
			brocastType = 0;
		}
		return brocastType;
	}

	/**
	 * Rebuilds aimless mode with new flags: it stops the mode, turns the booleans into 0/1,
	 * recomputes brocastType and starts the mode again. For example, camera=true and traffic=false
	 * restarts with code 1. Nothing happens before initAMapNavi has stored a context, and
	 * exceptions are logged rather than thrown.
	 */
	public void openDogUpdateEnabled(boolean camera, boolean traffic) {
		try {
			if(mContext != null) {
				log.info("openDogUpdateEnabled openCamera =" + camera + ", openTraffic = " + traffic);
				if(mAMapNavi == null) {
					initAMapNavi(mContext);
				}
				
				mAMapNavi.stopAimlessMode();
				
				int traffic_params = 0;
				if (traffic) {
					traffic_params = 1;
				} else {
					traffic_params = 0;
				}
				
				int camera_params = 0;
				if (camera) {
					camera_params = 1;
				} else {
					camera_params = 0;
				}
				
				brocastType = setBrocastType(traffic_params , camera_params);
				mAMapNavi.startAimlessMode(brocastType);
				
				log.info("StartAimlessMode = " + brocastType);
				
				log.info("Rest aMapNavi Aimless...");
			}
		} catch (Exception e) {
			log.error("openDogUpdateEnabled", e);
		}
	}

	/**
	 * 获取路线规划多路线行驶策略
	 * @param congestion 是否考虑拥堵
	 * @param avoidHightspeed 不走高速
	 * @param cost 避免收费
	 * @param highspeed 高速优先
	 */
	public int strategyConvert(boolean congestion,boolean avoidHightspeed, boolean cost, boolean highspeed){
		// Stays 0 when the engine call throws, including when no engine exists, so callers get
		// strategy 0 on failure.
		int strategy = 0;
		try {
			strategy = mAMapNavi.strategyConvert(congestion, avoidHightspeed, cost, highspeed, true);
			log.info("StrategyConvert strategy = "+strategy);
		} catch (Exception e) {
			log.error("dringRoute",e);
		}
		return strategy;
	}

	/**
	 * Returns false with no state changed when there is no engine. Otherwise it stops any active
	 * navigation so the new plan replaces it, then records strategy and endpoints in the public
	 * fields. A true result only means the request was accepted; the routes arrive later through
	 * onCalculateRouteSuccess or onCalculateRouteFailure.
	 */
	public boolean calculateDriveRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude, int strategy){
		NaviLatLng startLL;
		NaviLatLng endLL;
		if(mAMapNavi == null) return false;
		startLL = new NaviLatLng(startLatitude, startLongitude);
		endLL = new NaviLatLng(endLatitude, endLongitude);
		log.info("startNavi()....startLL : " + startLL + "; endLL : " + endLL + "; strategy : " + strategy + "; selectIndex : ");
		if(isStartingNavi) {
			stopNavi();
		}
		this.strategy = strategy;
		this.startLL = startLL;
		this.endLL = endLL;
		return calculateDriveRoute(startLL, endLL, strategy);
	}

	/**
	 * selectItem indexes the ids stored by the last onCalculateRouteSuccess. Calling it before any
	 * success, or with an index out of range, throws. The exception is caught and logged, and
	 * isStartingNavi stays false.
	 */
	public void startNavi(int selectItem) {
		try {
			mAMapNavi.selectRouteId(routeId[selectItem]);
			// 2: 模拟导航, 1: GPS 导航
			if (Constants.TEST_MODE)
				mAMapNavi.startNavi(2);
			else
				mAMapNavi.startNavi(1);
			isStartingNavi = true;
		} catch (Exception e) {
			log.error("onCalculateMultipleRoutesSuccess", e);
		}
	}

	/**
	 * Both branches stop the engine and restart aimless mode with brocastType, so camera and
	 * traffic broadcasts resume after a route ends. Only when a navigation was active does it also
	 * speak a stop message and clear the LED navigation display.
	 */
	public void stopNavi() {
		if (mAMapNavi != null) {
			if(isStartingNavi) {
				mAMapNavi.stopNavi();
				isStartingNavi = false;
				TTSController.getInstance().playText("停止导航");
				if(BluetoothLeManager.getInstance().getmBleLedII() != null) {
					BluetoothLeManager.getInstance().getmBleLedII().clearNaviInfo();
				}
				mAMapNavi.startAimlessMode(brocastType);
			} else {
				mAMapNavi.stopNavi();
				isStartingNavi = false;
				mAMapNavi.startAimlessMode(brocastType);
			}
			log.info("stopNavi()....");
		}
	}

	public boolean isStartingNavi() {
		return isStartingNavi;
	}

	/**
	 * Wraps the single start and end point in lists and passes null for waypoints.
	 */
	private boolean calculateDriveRoute(NaviLatLng startLL,NaviLatLng endLL, int strategy) {
		if(mAMapNavi == null) return false;
		List<NaviLatLng> mStartPoints  = new ArrayList<NaviLatLng>();
		List<NaviLatLng> mEndPoints  = new ArrayList<NaviLatLng>();
		mStartPoints.add(startLL);
		mEndPoints.add(endLL);
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, strategy);
		log.info("calculateDriveRoute State = " + isSuccess);
		if(isSuccess) {
			isYaw = false;
		}
		return isSuccess;
	}
	
	/**
	 * Order matters here: stopNavi restarts aimless mode, so stopAimlessMode must come after it
	 * and before destroy. Setting the field to null lets a later initAMapNavi create a fresh
	 * engine.
	 */
	public void destroyAMapNavi() {
		try {
			if (mAMapNavi != null) {
				stopNavi();
				mAMapNavi.stopAimlessMode();
				mAMapNavi.destroy();
				mAMapNavi = null;
				log.debug("destroyAMapNavi OK！");
			}
		} catch (Exception e) {
			log.error("destroyAMapNavi Error！", e);
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// Every non-empty text is spoken first, then scanned for keywords. 超速 raises the
		// over-speed alarm, 拍照 or 摄像头 flags a camera on the LED device, and 限速 triggers extraction
		// of the limit value.
		log.debug("onGetNavigationText = " + text + ", index = " + type );
		if(text != null && !"".equals(text)) {
			TTSController.getInstance().playText(text);
		}
		
		try {
			
			if(text != null && !"".equals(text) && text.contains("超速")) {
				AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE, AlarmEventListener.MSG_EVENT_OVER_SPEED);
			}
			

			if(text != null && !"".equals(text) && (text.contains("拍照") || text.contains("摄像头"))) {
				if(BluetoothLeManager.getInstance().getmBleLedII() != null) {
					BluetoothLeManager.getInstance().getmBleLedII().setOpenCam(true);
				}
				log.debug("违章摄像头：" + text);
			}

			if(text != null && !"".equals(text) && text.contains("限速")) {
				int LimitSpeed = 0;
				// Takes the first run of digits after 限速. For example, 前方限速80公里 gives 80, which is
				// posted and sent to the LED device.
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(text.substring(text.indexOf("限速")));
				if(m.find()) {
					LimitSpeed = Integer.parseInt(m.group());
				} else {
					// 限速值为中文数字时，截取“限速”之后到逗号前的部分再转换
					String temp = text.substring(text.indexOf("限速"));
					if(temp.indexOf("，") != -1) {
						// Index 2 skips the two characters of 限速 itself. For example, 限速六十，请注意
						// leaves 六十 for ChineseToNumberUtils.
						temp = temp.substring(2, temp.indexOf("，"));
					} else {
						temp = temp.substring(2);
					}
					LimitSpeed = ChineseToNumberUtils.chineseToNumber(temp);
				}

				log.debug("LimitSpeed = " + LimitSpeed);
				EventUtils.post(new UpdateLimitSpeedEvent(LimitSpeed));
				
				if(BluetoothLeManager.getInstance().getmBleLedII() != null) {
					BluetoothLeManager.getInstance().getmBleLedII().setLimitSpeed(LimitSpeed);
				}
			}
			
		} catch(Exception e) {
			log.error("onGetNavigationText", e);
		}
	}

	@Override
	public void onGetNavigationText(String text) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {
	}
	
	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {
		log.debug("OnUpdateTrafficFacility = " + trafficFacilityInfos);
		// Only the first facility is checked, and only at a reported distance of exactly 100 or
		// 200 metres. A positive limit speed is posted. Broadcast types 4, 5 and 11 each post the
		// same UpdateCameraEvent.
		if(trafficFacilityInfos != null && trafficFacilityInfos.length > 0) {
			int dis = trafficFacilityInfos[0].getDistance();
			if(dis == 100 || dis == 200) {
				String s = "前方" + dis + "米";
			
				int limitSpeed = trafficFacilityInfos[0].getLimitSpeed();
				if(limitSpeed > 0) {
					EventUtils.post(new UpdateLimitSpeedEvent(limitSpeed));
				}
				
				int type = trafficFacilityInfos[0].getBroadcastType();
				if(type == 4) {
					EventUtils.post(new UpdateCameraEvent());
				} else if(type == 5) {
					EventUtils.post(new UpdateCameraEvent());
				} else if(type == 11) {
					EventUtils.post(new UpdateCameraEvent());
				}
			}
		}
	}

	@Override
	public void hideCross() {
		if (mapNaviCallback != null){
			mapNaviCallback.hideCross();	
		}
	}

	@Override
	public void showModeCross(AMapModelCross aMapModelCross) {

	}

	@Override
	public void hideModeCross() {

	}

	//导航层显示当前道路信息方法
	@Override
	public void showLaneInfo(AMapLaneInfo[] laneinfos, byte[] laneBackgroundInfos, byte[] laneRecommendedInfos) {
		if (mapNaviCallback != null){
			mapNaviCallback.showLaneInfo(laneinfos, laneBackgroundInfos, laneRecommendedInfos );	
		}
	}
	

	@Override
	public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

	}

	// 导航层隐藏当前道路信息方法
	@Override
	public void hideLaneInfo() {
		if (mapNaviCallback != null){
			mapNaviCallback.hideLaneInfo();	
		}
	}

	/**
	 * 多路径规划成功的回调
	 */
	@Override
	public void onCalculateRouteSuccess(int[] routeIds) {
		// The ids are stored before the callback runs, so a callback that calls startNavi right
		// away finds them.
		routeId = routeIds;
        if (mapNaviCallback != null){
			mapNaviCallback.onCalculateMultipleRoutesSuccess(routeIds);
		}
		log.info("onCalculateMultipleRoutesSuccess and startNavi！paths = " + Arrays.toString(routeIds));
	}

	@Override
	public void notifyParallelRoad(int i) {

	}

	/** 到达目的地后回调函数**/
	@Override
	public void onArriveDestination() {
		// The arrival message is queued before stopNavi, which speaks its own stop message because
		// isStartingNavi is still true at this point.
		TTSController.getInstance().playText("已到达目的地");
		stopNavi();
        if (mapNaviCallback != null){
        	mapNaviCallback.onArriveDestination();	
		}
	}

	@Override
	public void onArrivedWayPoint(int index) {

	}

	//路线计算失败回调
	@Override
	public void onCalculateRouteFailure(int arg0) {
		if (mapNaviCallback != null){
			mapNaviCallback.onCalculateRouteFailure(arg0);	
		}
		log.error("onCalculateRouteFailure！ mCode = " + arg0);
	}

	//内置导航时模拟导航结束回调
	@Override
	public void onEndEmulatorNavi() {
		// The end of an emulated run is reported to the callback as an arrival.
		stopNavi();
        if (mapNaviCallback != null){
			mapNaviCallback.onArriveDestination();	
		}
	}

	//GPS开关打开回调函数
	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {
		log.error("MapNAV onInitNaviFailure...");
	}

	@Override
	public void onInitNaviSuccess() {
		log.info("MapNAV onInitNaviSuccess...");
	}

	//导航过程中的GPS位置回调
	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
		
	}
	
	//实时导航信息回调接口
	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		// The latest info is always stored, but the LED device and the callback are updated only
		// while navigating.
		this.naviinfo = naviinfo;
		if(isStartingNavi) {
			int iconType = naviinfo.getIconType();
			// 距下一路口较远时显示剩余里程、时间
			if(naviinfo.getCurStepRetainDistance() > 400) {
				// With more than 400 metres to the next manoeuvre, icon 9 replaces the turn icon.
				iconType = 9;
			}
			
			int pathRetainTime = 0;
			// Converts remaining seconds to minutes. Any value from 1 to 59 rounds up to 1; others
			// use integer division, so 0 gives 0 and 150 gives 2.
			if(naviinfo.getPathRetainTime() < 60 && naviinfo.getPathRetainTime() > 0) {
				pathRetainTime = 1;
			} else {
				pathRetainTime = naviinfo.getPathRetainTime()/60;
			}
			
			if(BluetoothLeManager.getInstance().getmBleLedII() != null) {
				BluetoothLeManager.getInstance().getmBleLedII().setNaviInfo(iconType, naviinfo.getPathRetainDistance(), pathRetainTime, naviinfo.getCurStepRetainDistance());
			}

			if(mapNaviCallback != null) {
				mapNaviCallback.onNaviInfoUpdate(naviinfo);
			}
		}
	}
	
	@Override
	public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
	}
	
	//摄像头信息更新回调接口
	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] aMapCameraInfos) {
        if (mapNaviCallback != null) {
			mapNaviCallback.updateCameraInfo(aMapCameraInfos);
		}
	}
	
	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
	}

	@Override
	public void updateIntervalCameraInfo(AMapNaviCameraInfo arg0,
			AMapNaviCameraInfo arg1, int arg2) {
		
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	// 偏航后重新规划路径回调接口
	@Override
	public void onReCalculateRouteForYaw() {
		// isYaw stays true until the next accepted calculateDriveRoute.
		TTSController.getInstance().playText("已偏航，路径重新规划");
		isYaw = true;
	}

	@Override
	public void onStartNavi(int i) {
		
	}

	@Override
	public void onPlayRing(int i) {

	}

	@Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

	}

	@Override
	public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}
	
	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStatistics) {
	}
	
	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {
		if (mapNaviCallback != null){
			mapNaviCallback.showCross(aMapNaviCross);
		}
	}
}
