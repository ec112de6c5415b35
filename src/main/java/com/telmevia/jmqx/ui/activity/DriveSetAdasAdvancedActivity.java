/*
 * Shows the ADAS advanced settings: switches for four warning features, a warning-volume slider
 * and a three-way warning-frequency choice. Each of these is written to the device through
 * SystemAPI and logged as an analytics event. A demo clip for the last touched feature loops in a
 * video view, with a caption naming that feature. Users whose level is above 1 are authorized. For
 * other users, turning on the front or slide switch, or choosing frequency 1 or 2, only changes
 * the screen and shows a buy panel, without writing the setting. While that panel is visible,
 * leaving by the back button or key opens a dialog that either opens the shop page or reverts
 * those choices.
 */
package com.telmevia.jmqx.ui.activity;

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
 *Adas高级设置
 */
public class DriveSetAdasAdvancedActivity extends CenterTitleActivity implements View.OnClickListener {
    /**
     * Each switch starts open or closed from the device state read in initView; a device value of
     * 1 means open, anything else closed.
     */
    private SwitchButton fcwSb, ldwSb, slideSb, frontSb;
    private SeekBar adasVoiceSeekbar;
    private RadioGroup warnRateRg;
    private TextView rateTv;
    private TextView adasVideoTxtTv;
    private VideoView vv;
    /**
     * Buy panel shown when an unauthorized user picks a restricted option; the back handling
     * checks its visibility.
     */
    private RelativeLayout buyRl;
    private TextView buyTv;
    private ImageView buyCartTipIv;
    /**
     * Set once in initView from the user level; decides whether restricted options are written to
     * the device.
     */
    private boolean isAuth = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_set_adas_advanced;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterTitle(getString(R.string.drive_set_main_adas_advanced));

        initView();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackButtonClick(View view) {
        // While the buy panel is visible and the user is unauthorized, the toolbar back button
        // shows the choice dialog instead of leaving; in every other case it leaves normally.
        if(buyRl.isShown()){
            if(!isAuth){
                showSetMsgDialog();
            }else{
                super.onBackButtonClick(view);
            }
        }else{
            super.onBackButtonClick(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule for the hardware back key; returning true consumes the press, so the screen
        // stays open until the dialog is answered, while other keys and other cases fall through
        // to the default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(buyRl.isShown()){
                if(!isAuth){
                    showSetMsgDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Offers two ways out of the buy state: the positive button opens the shop page, the negative
     * one reverts each restricted choice that is still active.
     */
    private void showSetMsgDialog() {
        DialogManager.getInstance().showMsgDialog(mContext,
                getString(R.string.buy_cart_tip_set_txt),
                getString(R.string.buy_cart_tip_buy_now_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUriActivity("https://shop.example/item.htm?id=0");
                    }
                },
                getString(R.string.buy_cart_tip_dont_set_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // slideSetOff and frontSetOff write 0 to the device and hide the buy
                        // panel, so a later back press leaves unless another restricted option
                        // shows the panel again.
                        if(slideSb.isOpened()){
                            slideSetOff();
                        }
                        if(frontSb.isOpened()){
                            frontSetOff();
                        }
                        // A rate already at 0 is left alone, so the revert only fires when rate 1
                        // or 2 is selected.
                        if(warnRateRg.getCheckedRadioButtonId() != R.id.set_warn_rate_0){
                            // check() fires the rate listener, which runs checkRate0.
                            warnRateRg.check(R.id.set_warn_rate_0);
                        }

                    }
                }
        );
    }

    private void playvideo(int type){
        // type indexes SystemAPI.videoDemoList directly; with a list of three entries, type 3 or 4
        // leaves the current clip playing but still switches the caption.
        if(SystemAPI.videoDemoList.size() > type){
            vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(type)));
            vv.start();
        }
        switch (type){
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

    private void initView(){
        // Either source above 1 authorizes: the level saved in preferences under "user_level" or
        // the one in GloableConfig, so a stored 2 with a config level of 0 still authorizes.
        int userLevel = (int)SPUtils.get(this, "user_level", 0);
        int user = GloableConfig.getInstance().getUserLevel();
        if (user > 1 || userLevel > 1){
            isAuth = true;
        }

        buyRl = (RelativeLayout) loadView(R.id.drive_set_adas_buy_rl);
        rateTv = (TextView) loadView(R.id.set_warn_rate_txt_tv);
        adasVideoTxtTv =(TextView) loadView(R.id.drive_set_adas_rect_tv);
        // The fcw caption and demo clip index 1 are shown first, the same pair that playvideo(1)
        // sets.
        adasVideoTxtTv.setText(getString(R.string.drive_set_main_adas_advanced_fcw));
        vv = (VideoView) loadView(R.id.drive_set_main_vv);
        if(SystemAPI.videoDemoList.size() > 1){
            vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(1)));
            vv.start();
        }
        // After a clip first ends, looping is turned on and playback restarts, so the clip keeps
        // repeating until another one is loaded.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        buyTv = (TextView)loadView(R.id.drive_set_adas_buy);
        buyCartTipIv = (ImageView)loadView(R.id.buy_cart_tip_iv);
        buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "Buy");
                startUriActivity("https://shop.example/item.htm?id=0");
            }
        });
        buyCartTipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "BuyHelp");
                startActivity(DriveSetBuyCartTipActivity.class);
            }
        });
        //语音播放
        adasVoiceSeekbar = (SeekBar) loadView(R.id.set_adas_voice_seekbar);
        int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceVolume();
        adasVoiceSeekbar.setProgress(adasVoiceVol);
        adasVoiceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is written once per drag, when it ends; the bar was seeded from
                // getWarningVoiceVolume, so it uses the same scale.
                SystemAPI.instance().setWarningVoiceVolume(seekBar.getProgress());
            }
        });
        //adas开关
        fcwSb = (SwitchButton) loadView(R.id.set_switch_fcw);
        ldwSb = (SwitchButton) loadView(R.id.set_switch_ldw);
        slideSb = (SwitchButton) loadView(R.id.set_switch_slide);
        frontSb= (SwitchButton) loadView(R.id.set_switch_front);

        int ldwSwitch = SystemAPI.instance().getLdwSwitch();
        int fcwSwitch = SystemAPI.instance().getFcwSwitch();
        int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();
        int slideSwitch = SystemAPI.instance().getSlideSwitch();

        fcwSb.setOpened(fcwSwitch == 1);
        ldwSb.setOpened(ldwSwitch == 1);
        frontSb.setOpened(ffSwitch == 1);
        slideSb.setOpened(slideSwitch == 1);

        // fcw and ldw are not restricted: they write to the device whatever the authorization, and
        // either toggle plays their demo.
        fcwSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                fcwSb.setOpened(true);
                SystemAPI.instance().setFcwSwitch(1);
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "ON");
                playvideo(1);
            }

            @Override
            public void toggleToOff(View v) {
                fcwSb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "OFF");
                SystemAPI.instance().setFcwSwitch(0);
                playvideo(1);
            }
        });

        ldwSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                ldwSb.setOpened(true);
                SystemAPI.instance().setLdwSwitch(1);
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "ON");
                playvideo(2);
            }

            @Override
            public void toggleToOff(View v) {
                ldwSb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "OFF");
                SystemAPI.instance().setLdwSwitch(0);
                playvideo(2);
            }
        });
        frontSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                frontSb.setOpened(true);
                // The front and slide switches open on screen for everyone, but only authorized
                // users get the device write; unauthorized users get the buy panel instead.
                if(isAuth){
                    SystemAPI.instance().setFcwFollowSwitch(1);
                }
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "ON");
                playvideo(4);
                if(!isAuth)
                    buyRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(View v) {
                // Turning off is written whether or not the user is authorized, through
                // frontSetOff, which also hides the buy panel.
                frontSetOff();
                playvideo(4);
            }
        });
        slideSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                slideSb.setOpened(true);
                if(isAuth){
                    SystemAPI.instance().setSlideSwitch(1);
                }
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "ON");
                playvideo(3);
                if(!isAuth)
                    buyRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(View v) {
                slideSetOff();
                playvideo(3);
            }
        });

        //提醒频率
        warnRateRg = (RadioGroup) loadView(R.id.set_warn_rate_rg);

        // The initial selection mirrors the saved level 0, 1 or 2; any other value leaves no
        // button checked and the hint text unchanged.
        int warnLevel = GloableConfig.getInstance().getWarningLevel();
        switch (warnLevel){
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

        // The listener is attached after the initial check() above, so restoring the saved level
        // neither rewrites it to the device nor logs an analytics event.
        warnRateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.set_warn_rate_0:
                        checkRate0();
                        break;
                    // Rates 1 and 2 are restricted like the front and slide switches: the hint and
                    // analytics change for everyone, the device level only when authorized.
                    case R.id.set_warn_rate_1:
                        if(!isAuth)
                            buyRl.setVisibility(View.VISIBLE);
                        Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "Medium");
                        if(isAuth){
                            SystemAPI.instance().setWarningLevel(1);
                        }
                        rateTv.setText(getString(R.string.warn_rate_1_tip));
                        break;
                    case R.id.set_warn_rate_2:
                        if(!isAuth)
                            buyRl.setVisibility(View.VISIBLE);
                        Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "Low");
                        if(isAuth) {
                            SystemAPI.instance().setWarningLevel(2);
                        }
                        rateTv.setText(getString(R.string.warn_rate_2_tip));
                        break;
                }

            }
        });
    }

    /**
     * Shared by the switch's off toggle and the dialog's revert path; writing 0 needs no
     * authorization.
     */
    private void slideSetOff(){
        slideSb.setOpened(false);
        Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "OFF");
        SystemAPI.instance().setSlideSwitch(0);
        if (buyRl.isShown()){buyRl.setVisibility(View.GONE);}
    }

    /**
     * Same steps as slideSetOff for the front switch, also used by both its off toggle and the
     * dialog.
     */
    private void frontSetOff(){
        frontSb.setOpened(false);
        Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "OFF");
        SystemAPI.instance().setFcwFollowSwitch(0);
        if(buyRl.isShown()){buyRl.setVisibility(View.GONE);}
    }

    /**
     * Rate 0 is unrestricted: it writes level 0 unconditionally and hides the buy panel if it is
     * shown, even while another restricted option is still selected.
     */
    private void checkRate0(){
        if(buyRl.isShown()){buyRl.setVisibility(View.GONE);}
        Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "AlarmFrequency", "High");
        SystemAPI.instance().setWarningLevel(0);
        rateTv.setText(getString(R.string.warn_rate_0_tip));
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
