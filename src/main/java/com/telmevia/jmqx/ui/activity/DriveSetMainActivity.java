/*
 * Shows the driving settings screen. initView reads the saved states from the global config
 * singleton into switches and radio groups, and wires listeners that write each user change back
 * through the config, SystemAPI or the native JniInterface, logging each change as an analytics
 * event. If a user who is not authorised turns AR on, a purchase row appears, and leaving the
 * screen in that state is stopped by a dialog that offers to buy or turns AR back off. A muted
 * demo video loops through a shared list of clips, with a caption for each clip, and pauses and
 * resumes with the activity.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

public class DriveSetMainActivity extends CenterTitleActivity implements View.OnClickListener {
    private LinearLayout ringTypeLL;
    private LinearLayout adasAdvanceLL;
    private LinearLayout naviSetLL;
    private LinearLayout moreSetLL;
    private SwitchButton arSb;
    private SwitchButton driveHistorySb;
    private ImageView buyCartTipIv;
    private TextView buyTv;
    private RelativeLayout buyRl;
    private VideoView vv;
    /**
     * Index into SystemAPI.videoDemoList of the clip now playing. It wraps back to 0 after the
     * last clip.
     */
    private int currentVideo = 0;
    private RadioGroup adasModeRg;
    private RadioGroup adasVoiceTypeRg;

    private TextView adasVideoTxtTv;
    /**
     * Taken from the launching intent's "fromDriveNavi" extra in initView. When true, back
     * navigation reopens DriveAndNaviActivity, and the flag is passed on to the more-settings
     * screen.
     */
    private boolean fromDriveNavi = false;

    /**
     * Set once in initView. Only when it is true does turning the AR switch on write state 1 to
     * the config.
     */
    private boolean isAuth = false; //是否为授权用户

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView uses loadView and the inherited rightText and mContext, so it must run after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.drive_set_main_title));
        initView();
    }

    @Override
    public void onBackButtonClick(View view) {
        // While AR is on for a user who is not authorised, back only shows the dialog and the
        // screen stays open. Otherwise the base class handles back first, and the navigation
        // screen is then started with isBackToHere set to true.
        if (arSb.isOpened() && !isAuth) {
            showSetMsgDialog();
        } else {
            super.onBackButtonClick(view);
            if (fromDriveNavi) {//说明是从行车导航跳转过来的
                Intent intent = new Intent(this, DriveAndNaviActivity.class);
                intent.putExtra("isBackToHere", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back uses the same gate as onBackButtonClick. Returning true consumes the key,
        // so the base class never sees it. In the fromDriveNavi case this method finishes the
        // activity itself after starting the navigation screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (arSb.isOpened() && !isAuth) {
                showSetMsgDialog();
                return true;
            } else if (fromDriveNavi) {//说明是从行车导航跳转过来的
                Intent intent = new Intent(this, DriveAndNaviActivity.class);
                intent.putExtra("isBackToHere", true);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The buy button opens the shop page and leaves the AR switch as it is. The decline button
     * turns AR off both on the switch and in the config, which then lets back navigation through.
     */
    private void showSetMsgDialog() {
        DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.buy_cart_tip_set_ar_txt), getString(R.string.buy_cart_tip_buy_now_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUriActivity("https://shop.example/item.htm?id=0#detail");
            }
        }, getString(R.string.buy_cart_tip_dont_set_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                arSb.setOpened(false);
                GloableConfig.getInstance().setArState(0);
            }
        });
    }


    private void initView() {
        // The user counts as authorised if either source is above zero. For example, a stored
        // user_level of 0 with a config level of 2 gives true, and 0 in both gives false.
        int userLevel = (int) SPUtils.get(this, "user_level", 0);
        int user = GloableConfig.getInstance().getUserLevel();
        if (user > 0||userLevel>0) {
            isAuth = true;
        } else {
            isAuth = false;
        }
        fromDriveNavi = getIntent().getBooleanExtra("fromDriveNavi", false);
        rightText.setText(getString(R.string.drive_set_main_leader));
        rightText.setTextColor(getResources().getColor(R.color.blue));
        ringTypeLL = (LinearLayout) loadView(R.id.drive_set_main_warn_ring_type_ll);
        adasAdvanceLL = (LinearLayout) loadView(R.id.drive_set_main_adas_advanced_ll);
        naviSetLL = (LinearLayout) loadView(R.id.drive_set_main_navi_ll);
        moreSetLL = (LinearLayout) loadView(R.id.drive_set_main_more_ll);
        buyTv = (TextView) loadView(R.id.drive_set_adas_buy);
        buyCartTipIv = (ImageView) loadView(R.id.buy_cart_tip_iv);
        buyRl = (RelativeLayout) loadView(R.id.drive_set_adas_buy_rl);
        arSb = (SwitchButton) loadView(R.id.set_switch_ar);
        driveHistorySb = (SwitchButton) loadView(R.id.set_switch_drive);
        vv = (VideoView) loadView(R.id.drive_set_main_vv);
        adasVideoTxtTv = (TextView) loadView(R.id.drive_set_adas_rect_tv);
        adasVideoTxtTv.setText(getString(R.string.drive_set_main_ar_switch));
        // The first clip plays only when the list is not empty. The caption set just above matches
        // index 0.
        if (SystemAPI.videoDemoList.size() > 0) {
            vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(0)));
            vv.start();
        }
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs each time a clip is prepared, so every clip in the loop plays muted.
                mp.setVolume(0f, 0f);
            }
        });
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advance and wrap. With three clips, finishing index 2 gives 3, which wraps to 0,
                // and the caption returns to the AR text. Captions exist only for indexes 0 to 4;
                // any higher index keeps the previous caption.
                currentVideo++;
                if (currentVideo >= SystemAPI.videoDemoList.size()) {
                    currentVideo = 0;
                }
                switch (currentVideo) {
                    case 0:
                        adasVideoTxtTv.setText(getString(R.string.drive_set_main_ar_switch));
                        break;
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
                String uri = SystemAPI.videoDemoList.get(currentVideo);
                vv.setVideoURI(Uri.parse(uri));
                vv.start();
            }
        });
        // Only a stored value of 1 shows the switch as on; any other value shows it off.
        int isAr = GloableConfig.getInstance().getArState();
        arSb.setOpened(isAr == 1);
        arSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            public void toggleToOn(View view) {
                // For a user who is not authorised, the switch still shows as on but the config is
                // not written, and the purchase row appears. That open-but-unsaved state is what
                // the back handlers check.
                if (isAuth) {
                    GloableConfig.getInstance().setArState(1);
                }
                arSb.setOpened(true);
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ARNavigation","On");
                if (!isAuth) {
                    buyRl.setVisibility(View.VISIBLE);
                }
            }

            public void toggleToOff(View view) {
                // Turning AR off writes 0 whatever the user level is, and hides the purchase row
                // if it is showing.
                GloableConfig.getInstance().setArState(0);
                arSb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ARNavigation","Off");
                if (buyRl.isShown()) {
                    buyRl.setVisibility(View.GONE);
                }
            }
        });
        // The record state is read from GloableConfig but written through SystemAPI. A value of 1
        // means on.
        int isRecord = GloableConfig.getInstance().getRecordState();
        driveHistorySb.setOpened(isRecord == 1);
        driveHistorySb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            public void toggleToOn(View view) {
                driveHistorySb.setOpened(true);
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","Record","On");
                SystemAPI.instance().setRecordState(1);
            }

            public void toggleToOff(View view) {
                driveHistorySb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","Record","Off");
                SystemAPI.instance().setRecordState(0);
            }
        });
        adasModeRg = (RadioGroup) loadView(R.id.set_adas_state_rg);
        int adasMode = GloableConfig.getInstance().getAdasMode();
        // Values 0, 1 and 2 select the three mode buttons; any other value leaves none checked.
        // The check is made before the listener is attached, so restoring the saved mode does not
        // rerun the side effects below.
        switch (adasMode) {
            case 0:
                adasModeRg.check(R.id.set_adas_state_0);
                break;
            case 1:
                adasModeRg.check(R.id.set_adas_state_1);
                break;
            case 2:
                adasModeRg.check(R.id.set_adas_state_2);
                break;
        }
        adasModeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mode 0 hides the ring-type and advanced rows, turns native switches 0 and 1 off
                // and clears the low-energy flag. Mode 1 sets the flag, shows a confirmation
                // message and reapplies the saved switches. Mode 2 does the same without the flag
                // or the message.
                switch (checkedId) {
                    case R.id.set_adas_state_0:
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ADASMode","OFF");
                        GloableConfig.getInstance().setAdasMode(0);
                        ringTypeLL.setVisibility(View.GONE);
                        adasAdvanceLL.setVisibility(View.GONE);
                        JniInterface.SetAdasSwitch(0, 0);
                        JniInterface.SetAdasSwitch(1, 0);
                        Constants.LOW_ENERGY_MODE = false;
                        break;
                    case R.id.set_adas_state_1:
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ADASMode","EC");
                        GloableConfig.getInstance().setAdasMode(1);
                        ringTypeLL.setVisibility(View.VISIBLE);
                        adasAdvanceLL.setVisibility(View.VISIBLE);
                        Constants.LOW_ENERGY_MODE = true;
                        DialogManager.getInstance().showMsgConfirmDialog(mContext, getString(R.string.set_low_energy_msg));
                        reviewAdas();
                        break;
                    case R.id.set_adas_state_2:
                        Constants.LOW_ENERGY_MODE = false;
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ADASMode","ON");
                        GloableConfig.getInstance().setAdasMode(2);
                        ringTypeLL.setVisibility(View.VISIBLE);
                        adasAdvanceLL.setVisibility(View.VISIBLE);
                        reviewAdas();
                        break;
                }
            }
        });
        adasVoiceTypeRg = (RadioGroup) loadView(R.id.drive_set_main_warn_ring_type_rg);
        if (adasVoiceTypeRg != null) {
            // A volume of 0 selects the off button whatever type is stored. Otherwise, stored type
            // 0 checks the type_2 button and type 1 checks the type_1 button, so the type numbers
            // and button ids are reversed.
            int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceVolume();
            if (adasVoiceVol == 0) {
                adasVoiceTypeRg.check(R.id.drive_set_main_warn_ring_type_0);
            } else {
                int adasVoiceType = GloableConfig.getInstance().getWarningVoiceType();
                switch (adasVoiceType) {
                    case 0:
                        adasVoiceTypeRg.check(R.id.drive_set_main_warn_ring_type_2);
                        break;
                    case 1:
                        adasVoiceTypeRg.check(R.id.drive_set_main_warn_ring_type_1);
                        break;
                }
            }
        }

        adasVoiceTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This runs before the switch, so choosing bell or voice while the volume is 0
                // first restores the default volume. Integer.parseInt throws NumberFormatException
                // if that enum value is not a whole number.
                if (checkedId != R.id.drive_set_main_warn_ring_type_0 && GloableConfig.getInstance().getWarningVoiceVolume() == 0) {
                    SystemAPI.instance().setWarningVoiceVolume(Integer.parseInt(ConfigEnum.WARNING_VOICE_VOLUME.value));
                }
                switch (checkedId) {
                    case R.id.drive_set_main_warn_ring_type_0:
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","VoiceType","OFF");
                        // Off only zeroes the volume and keeps the saved type. Bell and voice
                        // store the type and bring a zero volume back to its default.
                        SystemAPI.instance().setWarningVoiceVolume(0);
                        break;
                    case R.id.drive_set_main_warn_ring_type_1:
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","VoiceType","Bell");
                        // Bell stores type 1; the voice case below stores type 0, matching the
                        // reversed mapping used when restoring the buttons.
                        GloableConfig.getInstance().setWarningVoiceType(1);
                        break;
                    case R.id.drive_set_main_warn_ring_type_2:
                        Toolkits.MobclickAgentEvent(mContext,"DriveSettings","VoiceType","Voice");
                        GloableConfig.getInstance().setWarningVoiceType(0);
                        break;
                }
            }
        });
        // One onClick handles all of these clicks and tells them apart by view id.
        buyTv.setOnClickListener(this);
        buyCartTipIv.setOnClickListener(this);
        adasAdvanceLL.setOnClickListener(this);
        naviSetLL.setOnClickListener(this);
        moreSetLL.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    private void reviewAdas() {
        // Copies the ldw, fcw and fcw-follow values held by SystemAPI to native channels 0, 1 and
        // 2. Mode changes to 1 or 2 call this so that channels switched off by mode 0 take their
        // saved values again.
        int ldwSwitch = SystemAPI.instance().getLdwSwitch(); //1,yes
        int fcwSwitch = SystemAPI.instance().getFcwSwitch(); //1,yes
        int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();
        JniInterface.SetAdasSwitch(0, ldwSwitch);
        JniInterface.SetAdasSwitch(1, fcwSwitch);
        JniInterface.SetAdasSwitch(2, ffSwitch);
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout for the base class to inflate.
        return R.layout.activity_drive_set_main;
    }

    @Override
    public void onClick(View v) {
        // The more-settings case passes fromDriveNavi on so that screen can handle returning to
        // navigation. The guide case finishes this screen after starting the guide, so back from
        // the guide does not return here.
        switch (v.getId()) {
            case R.id.drive_set_adas_buy:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","Buy");
                startUriActivity("https://shop.example/item.htm?id=0#detail");
                break;
            case R.id.buy_cart_tip_iv:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","BuyHelp");
                startActivity(DriveSetBuyCartTipActivity.class);
                break;
            case R.id.drive_set_main_adas_advanced_ll:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ADASSettings");
                startActivity(DriveSetAdasAdvancedActivity.class);
                break;
            case R.id.drive_set_main_navi_ll:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","NavSettings");
                startActivity(DriveSetNaviActivity.class);
                break;
            case R.id.drive_set_main_more_ll:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","MoreSettings");
                Intent intent = new Intent(mContext, DriveSetMoreSetActivity.class);
                intent.putExtra("fromDriveNavi", fromDriveNavi);
                startActivity(intent);
                break;
            case R.id.common_top_layout_right:
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","Guide");
                startActivity(DriveLeadPrepareActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session is paused along with the activity, and the demo video is paused so
        // it does not keep playing in the background.
        MobclickAgent.onPause(this);
        if (vv != null) {
            vv.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restarts the demo video when the screen comes back, after it was paused in onPause.
        if (vv != null) {
            vv.start();
        }
    }
}
