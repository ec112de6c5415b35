/*
 * Guides the Bluetooth sensor calibration by showing four step images and hiding one for each
 * calibration step event received. Setup binds the views, registers this activity for events and
 * resets the BLE binding. onDestroy removes the registration. Finishing the last step or pressing
 * skip leads to the holder-install screen. Help opens a web page.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.BleCaliStepEvent;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

public class DriveLeadBleCaliActivity extends BaseActivity {
	private TextView ignoreTv,helpTv;
	/**
	 * One image per calibration step, in order; the event count 0 to 3 selects which one is
	 * hidden.
	 */
	private ImageView bleCaliStep1,bleCaliStep2,bleCaliStep3,bleCaliStep4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_ble_cali;
	}
	
	private void init(){
		ignoreTv = (TextView) loadView(R.id.drive_ignore_tv);
		helpTv = (TextView) loadView(R.id.drive_help_tv);
		bleCaliStep1 = (ImageView) loadView(R.id.drive_lead_ble_cali_step1);
		bleCaliStep2 = (ImageView) loadView(R.id.drive_lead_ble_cali_step2);
		bleCaliStep3 = (ImageView) loadView(R.id.drive_lead_ble_cali_step3);
		bleCaliStep4 = (ImageView) loadView(R.id.drive_lead_ble_cali_step4);
		ignoreTv.setOnClickListener(click);
		helpTv.setOnClickListener(click);
		// Without this registration onEvent is never called; it is paired with the unregister in
		// onDestroy.
		EventUtils.register(this);
		// Clears any earlier BLE binding each time this screen is created, so calibration starts
		// from an unbound state.
		BluetoothLeManager.getInstance().resetBleBind();
	}
	
	@Subscribe
	public void onEvent(BleCaliStepEvent event) {
		// The count is the zero-based index of the finished step: count 2 hides the third image;
		// any value outside 0 to 3 falls to default and changes nothing.
		int count = event.count;
		Log.e("ble","count="+count);
		switch (count) {
		case 0:
			bleCaliStep1.setVisibility(View.GONE);
			break;
		case 1:
			bleCaliStep2.setVisibility(View.GONE);
			break;
		case 2:
			bleCaliStep3.setVisibility(View.GONE);
			break;
		case 3:
			bleCaliStep4.setVisibility(View.GONE);
			// After the fourth step the screen moves on by itself; go also finishes this activity,
			// which leads to onDestroy and the unregister.
			go();
			break;
		default:
			break;
		}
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
	protected void onDestroy() {
		super.onDestroy();
		EventUtils.unregister(this);
	}
	
	/**
	 * One listener shared by the skip and help views, choosing the action by view id.
	 */
	private OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drive_ignore_tv:
				//跳过
				Toolkits.MobclickAgentEvent(mContext, "G_BindSmartnut", "Skip");
				// Skipping takes the same exit as finishing calibration.
				go();
				break;
				
			case R.id.drive_help_tv:
				//帮助，跳转web
				Toolkits.MobclickAgentEvent(mContext, "G_BindSmartnut", "Help");
				// Opens the help page over this screen and leaves this activity running.
				SimpleWebActivity.start(mContext, "http://help.example/server/web/help/video?style=qx&content=calib_senser",getString(R.string.pc_help));
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Finishing after the start keeps this screen out of the back stack behind the holder screen.
	 */
	private void go(){
		startActivity(DriveLeadHolderActivity.class);
		finish();
	}
}
