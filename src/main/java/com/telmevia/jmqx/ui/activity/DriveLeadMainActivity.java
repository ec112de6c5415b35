package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;

/**
 * Entry of the first-run guide. Start goes to the preparation step; Skip goes straight to the
 * drive screen.
 */
public class DriveLeadMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(R.id.drive_lead_main_start_tv).setOnClickListener(click);
		loadView(R.id.drive_ignore_tv).setOnClickListener(click);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_main;
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drive_lead_main_start_tv:
				startActivity(DriveLeadPrepareActivity.class);
				break;
			case R.id.drive_ignore_tv:
				// Without the guide's extra, the calibration there shows no guide step.
				startActivity(DriveAndNaviActivity.class);
				break;
			default:
				break;
			}
			// The guide entry is not returned to.
			finish();
		}
	};
}
