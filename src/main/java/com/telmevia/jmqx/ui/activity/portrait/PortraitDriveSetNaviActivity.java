/*
 * Navigation settings screen: onCreate reads the voice volume, camera-alert and traffic-info
 * values from GloableConfig, restores four route-preference checkboxes from SPUtils, and shows the
 * chosen navigation app. Each control writes back as soon as the user changes it. The seek bar and
 * the two switches go through SystemAPI, the checkboxes through SPUtils, and the app picker dialog
 * through GloableConfig. Some checkbox listeners uncheck other boxes, and each of those calls runs
 * the other box's listener as well, so one tap can write several keys. MobclickAgent is paused and
 * resumed with the activity.
 */
package com.telmevia.jmqx.ui.activity.portrait;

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

public class PortraitDriveSetNaviActivity extends CenterTitleActivity implements View.OnClickListener {
	private SeekBar naviSeekbar;
	private SwitchButton edogCameraSb, naviRoadSb;
	private LinearLayout appLL;
	private TextView appTv;
	/**
	 * Display names for the picker dialog, built in onCreate; the first entry is always present
	 * and the other two only when their package is installed, so a name's position does not match
	 * the number stored by setNaviApp.
	 */
	private List<String> applist = new ArrayList<>();

	private CheckBox jamCb, moneyCb, noHighWayCb, highWayCb;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterTitle(getString(R.string.drive_set_main_navi));

		naviSeekbar = (SeekBar) loadView(R.id.set_navi_volum_seekbar);
		int naviVoiceVol = GloableConfig.getInstance().getNaviVoiceVolume();
		naviSeekbar.setProgress(naviVoiceVol);

		naviSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent only when the finger lifts, so dragging does not push every
				// intermediate value.
				SystemAPI.instance().setNaviVoiceVolume(seekBar.getProgress());
			}
		});

		edogCameraSb = (SwitchButton) loadView(R.id.set_switch_edog);
		naviRoadSb = (SwitchButton) loadView(R.id.set_switch_navi);

		int trafficInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.TRAFFIC_INFO);
		int cameraInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.CAMERA_INFO);

		// Any nonzero stored value counts as on, so 1 and 2 both open the switch.
		if (cameraInfo == 0){
			edogCameraSb.setOpened(false);
		}else {
			edogCameraSb.setOpened(true);
		}
		edogCameraSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				edogCameraSb.setOpened(true);
				// Turning the camera alert on or off also sets traffic info to the same value.
				// naviRoadSb is redrawn to match.
				naviRoadSb.setOpened(true);
				SystemAPI.instance().setTrafficInfo(1);
				SystemAPI.instance().setCameraInfo(1);
				Toolkits.MobclickAgentEvent(mContext,"Set","CameraDogOn");

			}

			@Override
			public void toggleToOff(View view) {
				edogCameraSb.setOpened(false);
				// Turning the camera alert off also turns traffic info off, but the naviRoadSb
				// listener below changes only traffic info and never touches the camera setting.
				naviRoadSb.setOpened(false);
				SystemAPI.instance().setTrafficInfo(0);
				SystemAPI.instance().setCameraInfo(0);
				Toolkits.MobclickAgentEvent(mContext,"Set","CameraDogOff");
			}
		});

		if (trafficInfo == 0){
			naviRoadSb.setOpened(false);
		}else {
			naviRoadSb.setOpened(true);
		}

		naviRoadSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				naviRoadSb.setOpened(true);
				SystemAPI.instance().setTrafficInfo(1);
				Toolkits.MobclickAgentEvent(mContext,"Set","RoadConditionOn");
			}

			@Override
			public void toggleToOff(View view) {
				naviRoadSb.setOpened(false);
				SystemAPI.instance().setTrafficInfo(0);
				Toolkits.MobclickAgentEvent(mContext,"Set","RoadConditionOff");
			}
		});

		jamCb = (CheckBox) loadView(R.id.drive_set_main_navi_route0);
		moneyCb = (CheckBox) loadView(R.id.drive_set_main_navi_route1);
		noHighWayCb = (CheckBox) loadView(R.id.drive_set_main_navi_route2);
		highWayCb = (CheckBox) loadView(R.id.drive_set_main_navi_route3);

		// Missing keys fall back to these defaults: avoid-jam and highway-first start true,
		// avoid-toll and avoid-highway start false, so a first launch shows the first and last
		// boxes checked.
		boolean isJam = (Boolean) SPUtils.get(PortraitDriveSetNaviActivity.this,"route_jam",true);
		if (isJam){
			//避免拥堵
			jamCb.setChecked(true);
		}else {
			jamCb.setChecked(false);
		}

		boolean isMoney = (Boolean) SPUtils.get(PortraitDriveSetNaviActivity.this,"route_money",false);
		if (isMoney){
			//避免收费
			moneyCb.setChecked(true);
		}else {
			moneyCb.setChecked(false);
		}

		boolean isNoHighWay = (Boolean) SPUtils.get(PortraitDriveSetNaviActivity.this,"route_no_highway",false);
		if (isNoHighWay){
			//避免高速
			noHighWayCb.setChecked(true);
		}else {
			noHighWayCb.setChecked(false);
		}

		boolean isHighWay = (Boolean) SPUtils.get(PortraitDriveSetNaviActivity.this,"route_highway",true);
		if (isHighWay){
			//高速优先
			highWayCb.setChecked(true);
		}else {
			highWayCb.setChecked(false);
		}

		// Listeners are attached only after the restoring setChecked calls above, so restoring
		// state writes nothing back to SPUtils.
		jamCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					SPUtils.put(mContext,"route_jam",true);
				}else {
					SPUtils.put(mContext,"route_jam",false);
				}
			}
		});

		moneyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// Avoid-toll and highway-first exclude each other. If highway is checked and
					// the user checks toll, this call runs the highway listener's else branch,
					// writing route_highway false, and then the next two lines run.
					highWayCb.setChecked(false);
					SPUtils.put(mContext,"route_money",true);
					SPUtils.put(mContext,"route_highway",false);
				}else {
					SPUtils.put(mContext,"route_money",false);
				}
			}
		});

		noHighWayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// Avoid-highway clears highway-first in the same way; the avoid-jam box is
					// never touched by the other boxes.
					highWayCb.setChecked(false);
					SPUtils.put(mContext,"route_highway",false);
					SPUtils.put(mContext,"route_no_highway",true);
				}else {
					SPUtils.put(mContext,"route_no_highway",false);
				}
			}
		});

		highWayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// Checking highway-first clears both conflicting boxes. Their listeners' else
					// branches also write false, so route_money and route_no_highway end up false
					// by both paths.
					moneyCb.setChecked(false);
					noHighWayCb.setChecked(false);
					SPUtils.put(mContext,"route_no_highway",false);
					SPUtils.put(mContext,"route_highway",true);
					SPUtils.put(mContext,"route_money",false);
				}else {
					SPUtils.put(mContext,"route_highway",false);
				}
			}
		});




		appTv = (TextView) loadView(R.id.drive_set_main_navi_app_tv);
		appLL = (LinearLayout) loadView(R.id.drive_set_main_navi_app_ll);
		appLL.setOnClickListener(this);
		applist.add("极目导航");
		// Each package is probed once, when the screen is created; a map app installed later
		// appears only after the activity is recreated.
		if (AppUtils.isAppAvilible(this,"com.autonavi.minimap")){
			applist.add("高德地图");
		}
		if (AppUtils.isAppAvilible(this,"com.baidu.BaiduMap")){
			applist.add("百度地图");
		}

		int naviApp = GloableConfig.getInstance().getNaviApp();
		// Values other than 0, 1 or 2 leave the TextView with whatever text the layout gives it.
		switch (naviApp){
			case 0:
				appTv.setText("极目导航");
				break;
			case 1:
				appTv.setText("高德地图");
				break;
			case 2:
				appTv.setText("百度地图");
				break;
		}
	}

	private void showAppListDialog(){
		final String[] names = applist.toArray(new String[applist.size()]);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored number is chosen by matching the name, not by which. For example,
				// with only the third app installed the list has two names, and which = 1 must
				// still store 2.
				String name = names[which];
				appTv.setText(name);
				// A name that matches none of the three branches updates the label but stores
				// nothing.
				if (name.equals("极目导航")){
					GloableConfig.getInstance().setNaviApp(0);
				}else  if (name.equals("高德地图")){
					GloableConfig.getInstance().setNaviApp(1);
				}else if (name.equals("百度地图")){
					GloableConfig.getInstance().setNaviApp(2);
				}
			}
		});
		dialog.show();
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_set_navi_portrait;
	}

	@Override
	public void onClick(View v) {
		// Only the app row registers this activity as its click listener, so other ids are
		// ignored.
		switch (v.getId()){
			case R.id.drive_set_main_navi_app_ll:
				showAppListDialog();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
