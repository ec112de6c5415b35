/*
 * Lets the user choose car or SUV and stores the choice in the global config as type 0 or 1, then
 * goes on to the next setup screen. Both the checkboxes and the rows around them make the choice.
 * The next screen depends on DriveLeadPrepareActivity.hasSensor: the BLE install screen when it is
 * true, otherwise the holder screen. On creation it also reports the app start to the push agent.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class DriveLeadCarTypeActivity extends BaseActivity {
	private CheckBox carCb,suvCb;
	private LinearLayout carLL,suvLL;
	private ImageView stepIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(mContext).onAppStart();
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	

	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_car;
	}
	
	private void init(){
		carLL = (LinearLayout) loadView(R.id.set_car_type_car_ll);
		suvLL = (LinearLayout) loadView(R.id.set_car_type_suv_ll);
		carCb = (CheckBox) loadView(R.id.set_car_cb);
		suvCb = (CheckBox) loadView(R.id.set_car_suv_cb);
		carCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "G_CarType", "Car");
				// go starts the next screen and calls finish, but finish does not stop this
				// handler, so the lines below still run.
				go();
				// The click has already toggled the box. If it is now checked, SUV is cleared and
				// type 0 is stored. If the click unchecked it, the box is checked again and no
				// type is written.
				if (carCb.isChecked()) {//false->true
					suvCb.setChecked(false);
					GloableConfig.getInstance().setCarType(0);
					// setCarType takes no argument and, in every handler here, is called right
					// after the config write.
					SystemAPI.instance().setCarType();
				} else {
					carCb.setChecked(true);
				}
			}
		});
		
		suvCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "G_CarType", "Suv");
				go();
				// This mirrors the car handler, with type 1 for SUV.
				if (suvCb.isChecked()) {
					carCb.setChecked(false);
					GloableConfig.getInstance().setCarType(1);
					SystemAPI.instance().setCarType();
				} else {
					suvCb.setChecked(true);
				}
			}
		});
		
		// Unlike the checkbox handlers, the row handlers write the type without reading box state
		// and do not clear the other box before leaving.
		carLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "G_CarType", "Car");
				GloableConfig.getInstance().setCarType(0);
				SystemAPI.instance().setCarType();
				carCb.setChecked(true);
				go();
			}
		});
		
		suvLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "G_CarType", "Suv");
				GloableConfig.getInstance().setCarType(1);
				SystemAPI.instance().setCarType();
				suvCb.setChecked(true);
				go();
			}
		});
		
		stepIv = (ImageView) loadView(R.id.drive_lead_car_progress1_iv);
		// When a sensor is present, the flow includes the BLE steps, so this screen swaps in a
		// different progress image.
		if (DriveLeadPrepareActivity.hasSensor) {
			stepIv.setImageResource(R.drawable.drive_lead_progress1_5);
		}
	}


	private void go(){
		
		// hasSensor is read at click time, so the target follows its value at that moment.
		if (!DriveLeadPrepareActivity.hasSensor) {
			startActivity(DriveLeadHolderActivity.class);
		} else {
			startActivity(DriveLeadBleInstallActivity.class);
		}
		
		finish();
	}
}
