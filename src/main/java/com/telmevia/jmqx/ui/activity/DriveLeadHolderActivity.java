/*
 * Shows how to install the holder and ends the guided setup. Skip and done both open
 * DriveAndNaviActivity with isFromDriveLead set to true, and done also saves has_lead_ok as true.
 * When opened with the isFromBuy extra, the progress image, done and skip are hidden and a back
 * arrow that only closes the screen is shown. Help opens a web page.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class DriveLeadHolderActivity extends BaseActivity {
	private TextView ignoreTv,helpTv,okTv;
	private ImageView backIv;
	private ImageView stepIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_lead_holder;
	}
	
	private void init(){
		backIv = (ImageView) loadView(R.id.back_left_iv);
		ignoreTv = (TextView) loadView(R.id.drive_ignore_tv);
		helpTv = (TextView) loadView(R.id.drive_help_tv);
		okTv = (TextView) loadView(R.id.drive_install_ok_tv);
		stepIv = (ImageView) loadView(R.id.drive_lead_hold_progress_iv);
		// With a sensor in the flow, this is a later step of a longer sequence, so a different
		// progress image is used.
		if (DriveLeadPrepareActivity.hasSensor) {
			stepIv.setImageResource(R.drawable.drive_lead_progress4_5);
		}
		
		// The extra defaults to false when absent, so the guided flow keeps all controls. Help
		// stays visible in both modes.
		boolean isFromBuy = getIntent().getBooleanExtra("isFromBuy",false);
		if (isFromBuy) {
			//从商城进来，不显示进度条
			backIv.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps these views' layout space, so the screen layout
			// does not shift.
			stepIv.setVisibility(View.INVISIBLE);
			okTv.setVisibility(View.INVISIBLE);
			ignoreTv.setVisibility(View.INVISIBLE);
		}
		
		ignoreTv.setOnClickListener(click);
		helpTv.setOnClickListener(click);
		okTv.setOnClickListener(click);
		backIv.setOnClickListener(click);
	}
	
	private OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drive_ignore_tv:
				//跳过
				Toolkits.MobclickAgentEvent(mContext, "G_InstallBracket", "Skip");

				// Skipping leaves has_lead_ok unchanged; only the done button writes it.
				go();
				break;

			case R.id.drive_install_ok_tv:
				//安装ok，写入标志位
				Toolkits.MobclickAgentEvent(mContext, "G_InstallBracket", "Done");
				// The flag is saved before go, so it is stored even though the screen closes right
				// after.
				SPUtils.put(mContext, "has_lead_ok", true);
				go();
				break;
				
			case R.id.drive_help_tv:
				//帮助，跳转web
				Toolkits.MobclickAgentEvent(mContext, "G_InstallBracket", "Help");
				SimpleWebActivity.start(mContext, "http://help.example/server/web/help/video?style=qx&content=intsall_support",getString(R.string.pc_help));
				break;
			case R.id.back_left_iv:
				// Back closes the screen without opening the navigation screen.
				finish();
				break;
			default:
				break;
			}
		}
	};


	private void go(){
		Intent intent = new Intent(this, DriveAndNaviActivity.class);
		// The flag is set on every exit through go, whether skipped or done.
		intent.putExtra("isFromDriveLead", true);
		startActivity(intent);
		finish();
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
}
