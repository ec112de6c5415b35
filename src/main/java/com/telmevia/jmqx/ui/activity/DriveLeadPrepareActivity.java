package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;

/**
 * Guide step listing what to prepare. The user says whether a BLE sensor will be installed; the
 * answer is kept in hasSensor, which the later steps read for their step count and for whether
 * the sensor install and calibration steps run. Both answers go on to the car type step.
 */
public class DriveLeadPrepareActivity extends BaseActivity {
	public static boolean hasSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(R.id.drive_lead_prepare_sensor_tv).setOnClickListener(click);
		loadView(R.id.drive_lead_prepare_no_sensor_tv).setOnClickListener(click);
		loadView(R.id.drive_lead_prepare_back_tv).setOnClickListener(click);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_prepare;
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drive_lead_prepare_sensor_tv:
				hasSensor = true;
				startActivity(DriveLeadCarTypeActivity.class);
				break;
			case R.id.drive_lead_prepare_no_sensor_tv:
				hasSensor = false;
				startActivity(DriveLeadCarTypeActivity.class);
				break;
			default:
				// Back only closes this screen.
				break;
			}
			finish();
		}
	};
}
