/*
 * Hosts the camera calibration screen: a VideoPlayer view with a CalibrationHolder shown over it.
 * The isFromDriveLead intent flag tells the holder how the screen was reached. Leaving through the
 * home button or the back key just finishes the activity, while dismissing the holder releases the
 * player, finishes and opens DriveAndNaviActivity. Whichever of the dismiss listener or onDestroy
 * runs first releases the player and nulls the field, so the player is released at most once.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmevia.adas.media.VideoPlayer;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.viewholder.CalibrationHolder;
import com.umeng.analytics.MobclickAgent;

public class CameraCaliActivity extends BaseActivity {
	
	private static final String TAG = CameraCaliActivity.class.getSimpleName();
	private VideoPlayer mPlayer;
	private ImageView toHomeIv;
	
	private CalibrationHolder calibrationHolder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_cali;
    }

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlayer = (VideoPlayer) loadView(R.id.surface_view);
		toHomeIv = (ImageView) loadView(R.id.btn_to_home);

		toHomeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBackAction();
			}
		});


		calibrationHolder = new CalibrationHolder(this);

		// The flag defaults to false when the caller did not set the extra.
		boolean isFromDriveLead = getIntent().getBooleanExtra("isFromDriveLead",false);
		calibrationHolder.fromDriveLead(isFromDriveLead);

		calibrationHolder.show();
		// The listener is set after show, so it only covers dismissals that come after the holder
		// is already on screen.
		calibrationHolder.setDismissListener(new CalibrationHolder.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mPlayer != null) {
					mPlayer.onDestroy();
					mPlayer = null;
				}
				doBackAction();
				startActivity(DriveAndNaviActivity.class);
			}
		});
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it always goes through doBackAction; all other keys keep
        // their default handling.
        boolean mReturn;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                doBackAction();
                mReturn = true;
                break;
            default:
                mReturn = super.onKeyDown(keyCode, event);
                break;
        }
        return mReturn;

    }

	private void doBackAction() {
		finish();
	}
	

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		if (mPlayer != null) {
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mPlayer != null) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The holder is dismissed only if it is still showing, so the normal dismiss path does not
		// run a second time.
		if(calibrationHolder != null && calibrationHolder.isShow()){
			calibrationHolder.dismiss();
		}

		if (mPlayer != null) {
			mPlayer.onDestroy();
			mPlayer = null;
		}
	}

	
}
