package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;

/**
 * Guide step for fitting the BLE sensor (with a sensor, step 2 of 5). Done goes on to sensor
 * calibration; Skip leaves out the sensor steps and goes to the bracket step.
 */
public class DriveLeadBleInstallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(R.id.drive_install_ok_tv).setOnClickListener(click);
		loadView(R.id.drive_ignore_tv).setOnClickListener(click);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_ble_install;
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.drive_install_ok_tv) {
				startActivity(DriveLeadBleCaliActivity.class);
			} else {
				startActivity(DriveLeadHolderActivity.class);
			}
			// Back does not return to this step.
			finish();
		}
	};
}
