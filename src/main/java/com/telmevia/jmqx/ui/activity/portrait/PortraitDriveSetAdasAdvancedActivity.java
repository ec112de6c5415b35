/*
 * Settings screen for the ADAS warnings (forward collision, lane departure, side warning,
 * car-follow), the warning volume and the warning frequency. initView reads the current values
 * from SystemAPI and GloableConfig and fills the widgets, then attaches listeners that write each
 * change back through SystemAPI, log an analytics event and play a matching demo video. Whether
 * the user is authorized is worked out once from the stored and configured user levels and kept in
 * isAuth. For an unauthorized user, turning on side warning or car-follow, or picking frequency 1
 * or 2, changes only the screen and shows the buy panel buyRl. While that panel is visible, the
 * back button and back key open a dialog that offers to buy or to undo those choices.
 */
package com.telmevia.jmqx.ui.activity.portrait;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * ADAS高级设置界面
 */
public class PortraitDriveSetAdasAdvancedActivity extends CenterTitleActivity
		implements View.OnClickListener {

	private TextView buyTv,adasVideoTxtTv,rateTv;
	private SwitchButton fcwSb,ldwSb,slideSb,frontSb;
	private SeekBar adasVoiceSeekbar;
	private VideoView vv;
	private RadioGroup warnRateRg;
	private ImageView buyCartTipIv;
	private RelativeLayout buyRl;
	/**
	 * Set only in initView. When false, the side, follow and frequency 1/2 choices are not written
	 * to the device.
	 */
	private boolean isAuth = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterTitle(getString(R.string.drive_set_main_adas_advanced));
		initView();
	}

	@Override
	public void onBackButtonClick(View v) {
		// An unauthorized user with the buy panel visible gets the purchase dialog instead of
		// leaving the screen.
		if (buyRl.isShown() && !isAuth) {
			showSetMsgDialog();
		} else {
			super.onBackButtonClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same rule for the hardware back key; returning true consumes the key, so the activity
		// does not finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && buyRl.isShown() && !isAuth) {
			showSetMsgDialog();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 提示客户购买正版的弹出框
	 */
	private void showSetMsgDialog() {
		// "Buy now" opens the store page and leaves the settings as they are. "Don't set" turns
		// the paid options back off.
		DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.buy_cart_tip_set_txt),
				getString(R.string.buy_cart_tip_buy_now_txt), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startUriActivity("https://shop.example/item.htm?id=100000000001");
					}
				}, getString(R.string.buy_cart_tip_dont_set_txt), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only switches that are on are turned off. Each off-helper writes 0 to
						// the device and hides the buy panel.
						if (slideSb.isOpened()) {
							slideSetOff();
						}
						if (frontSb.isOpened()) {
							frontSetOff();
						}
						// Moving the radio selection fires the rate listener, which stores level 0
						// and shows its tip.
						if (warnRateRg.getCheckedRadioButtonId() != R.id.set_warn_rate_0) {
							warnRateRg.check(R.id.set_warn_rate_0);
						}
					}
				});
	}

	/**
	 * i indexes SystemAPI.videoDemoList. The size check skips playback when the list is too short:
	 * with 3 entries, i = 3 needs size > 3, so no video plays, but the caption is still updated.
	 */
	private void playvideo(int i){
		if(SystemAPI.videoDemoList.size()>i){
			vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(i)));
			vv.start();
		}

		// Only 1–4 have captions; any other i leaves the previous caption.
		switch(i){
			case 1:
				adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_fcw));
				break;
			case 2:
				adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_ldw));
				break;
			case 3:
				adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_slide));
				break;
			case 4:
				adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_front_go));
				break;
		}
	}

	private void initView() {
		// The user counts as authorized if either the stored "user_level" preference or the global
		// config level is above 1.
		int userLevel = (int) SPUtils.get(this, "user_level", 0);
		int user = GloableConfig.getInstance().getUserLevel();
		if (user > 1 || userLevel > 1) {
			isAuth = true;
		}
		// Whether this panel is visible also acts as the state the back handlers check.
		buyRl = loadView(R.id.drive_set_adas_buy_rl);

		rateTv = loadView(R.id.set_warn_rate_txt_tv);

		adasVideoTxtTv = loadView(R.id.drive_set_adas_rect_tv);
		// The first caption matches the demo at index 1 that starts below, the FCW video.
		adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_fcw));

		vv = loadView(R.id.drive_set_main_vv);
		if(SystemAPI.videoDemoList.size()>1){
			vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(1)));
			vv.start();
		}

		// When the first playback finishes, looping is turned on and playback restarts, so the
		// demo repeats from then on.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.setLooping(true);
				mp.start();
			}
		});
		buyTv = loadView(R.id.drive_set_adas_buy);
		buyCartTipIv = loadView(R.id.buy_cart_tip_iv);
		buyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "Buy");
				startUriActivity("https://shop.example/item.htm?id=100000000001");
			}
		});
		
		buyCartTipIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "BuyHelp");
				startActivity(PortraitDriveSetBuyCartTipActivity.class);
			}
		});
		
		//adas音量控制滚动条
		adasVoiceSeekbar = loadView(R.id.set_adas_voice_seekbar);
		int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceVolume();
		// The stored volume is shown unchanged as the seekbar position.
		adasVoiceSeekbar.setProgress(adasVoiceVol);
		adasVoiceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent to the device only when the user lets go of the thumb, not on
				// every progress step.
				SystemAPI.instance().setWarningVoiceVolume(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		fcwSb = loadView(R.id.set_switch_fcw);
		ldwSb = loadView(R.id.set_switch_ldw);
		slideSb = loadView(R.id.set_switch_slide);
		frontSb = loadView(R.id.set_switch_front);
		int ldwSwitch = SystemAPI.instance().getLdwSwitch();
		int fcwSwitch = SystemAPI.instance().getFcwSwitch();
		int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();
		int slideSwitch = SystemAPI.instance().getSlideSwitch();
		// The device reports 1 for on; any other value shows the switch as off.
		fcwSb.setOpened(fcwSwitch == 1);
		ldwSb.setOpened(ldwSwitch == 1);
		frontSb.setOpened(ffSwitch == 1);
		slideSb.setOpened(slideSwitch == 1);
		
		//front collision warning
		fcwSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener(){
			@Override
			public void toggleToOn(View view) {
				fcwSb.setOpened(true);
				SystemAPI.instance().setFcwSwitch(1);
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "ON");
				// Both directions replay the FCW demo (index 1) so the user sees what the option
				// does.
				playvideo(1);
			}
			@Override
			public void toggleToOff(View view) {
				fcwSb.setOpened(false);
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "OFF");
				SystemAPI.instance().setFcwSwitch(0);
				playvideo(1);
			}
		});
		
		//Lane departure warning system
		ldwSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener(){
			@Override
			public void toggleToOn(View view) {
				ldwSb.setOpened(true);
				SystemAPI.instance().setLdwSwitch(1);
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "ON");
				playvideo(2);
			}
			@Override
			public void toggleToOff(View view) {
				ldwSb.setOpened(false);
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "OFF");
				SystemAPI.instance().setLdwSwitch(0);
				playvideo(2);
			}
		});
		
		//front car-follow
		frontSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener(){
			@Override
			public void toggleToOn(View view) {
				frontSb.setOpened(true);
				// For an unauthorized user the switch shows on but the device keeps its old value,
				// and the buy panel appears instead.
				if (isAuth) {
					SystemAPI.instance().setFcwFollowSwitch(1);
				}
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "ON");
				playvideo(4);
				if (!isAuth) {
					buyRl.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void toggleToOff(View view) {
				// Turning off always writes 0 to the device, whatever isAuth is, and hides the buy
				// panel.
				frontSetOff();
				playvideo(4);
			}
		});

		//side warning
		slideSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener(){
			@Override
			public void toggleToOn(View view) {
				slideSb.setOpened(true);
				if (isAuth) {
					SystemAPI.instance().setSlideSwitch(1);
				}
				Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "ON");
				playvideo(3);
				if (!isAuth) {
					buyRl.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void toggleToOff(View view) {
				// Index 3 is the side-warning demo; like the other switches, turning off replays
				// it too.
				slideSetOff();
				playvideo(3);
			}
		});
		
		//报警频率（高、中、低）
		warnRateRg = loadView(R.id.set_warn_rate_rg);
		// Levels 0, 1 and 2 map to the three radio buttons. Any other value checks none and leaves
		// the rate text as it was.
		int warnLevel = GloableConfig.getInstance().getWarningLevel();
		switch(warnLevel){
		case 0:
			rateTv.setText(getString(R.string.warn_rate_0_tip));
			warnRateRg.check(R.id.set_warn_rate_0);
			break;
		case 1:
			rateTv.setText(getString(R.string.warn_rate_1_tip));
			warnRateRg.check(R.id.set_warn_rate_1);
			break;
		case 2:
			rateTv.setText(getString(R.string.warn_rate_2_tip));
			warnRateRg.check(R.id.set_warn_rate_2);
			break;
		}
		// The listener is attached only after the first check, so showing the stored level writes
		// nothing and logs no event.
		warnRateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.set_warn_rate_0:
					checkRate0();
					break;
				case R.id.set_warn_rate_1:
					// The buy panel appears and the level is not written, but the tip text still
					// changes to the chosen level.
					if (!isAuth) {
						buyRl.setVisibility(View.VISIBLE);
					}
					Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "Medium");
					if (isAuth) {
						SystemAPI.instance().setWarningLevel(1);
					}
					rateTv.setText(getString(R.string.warn_rate_1_tip));
					break;
				case R.id.set_warn_rate_2:
					if (!isAuth) {
						buyRl.setVisibility(View.VISIBLE);
					}
					// Analytics labels: level 1 is "Medium", level 2 is "Low", and level 0 (in
					// checkRate0) is "High".
					Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "Low");
					if (isAuth) {
						SystemAPI.instance().setWarningLevel(2);
					}
					rateTv.setText(getString(R.string.warn_rate_2_tip));
					break;
				}
			}
		});
	}
	//侧边预警关闭
	private void slideSetOff() {
		slideSb.setOpened(false);
		Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "OFF");
		SystemAPI.instance().setSlideSwitch(0);
		// Hiding the panel here also stops the back button and back key from showing the purchase
		// dialog.
		if (buyRl.isShown()) {
			buyRl.setVisibility(View.GONE);
		}
	}
	//前车跟随关闭
	private void frontSetOff() {
		frontSb.setOpened(false);
		Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "OFF");
		SystemAPI.instance().setFcwFollowSwitch(0);
		if (buyRl.isShown()) {
			buyRl.setVisibility(View.GONE);
		}
	}
	//关闭报警频率的（高级报警关闭）
	private void checkRate0(){
		// Level 0 needs no purchase, so it is written whatever isAuth is, and the buy panel is
		// hidden.
		if (buyRl.isShown()) {
			buyRl.setVisibility(View.GONE);
		}
		Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "High");
		SystemAPI.instance().setWarningLevel(0);
		rateTv.setText(getString(R.string.warn_rate_0_tip));
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_drive_set_adas_advanced_portrait;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics library can time how
		// long this screen is shown.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
