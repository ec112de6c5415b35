/*
 * Runs the portrait driving-settings screen. It loads saved settings from the global config and
 * shared preferences into switches and radio groups, then writes each user change back through the
 * config or the system API and logs an analytics event for it. A muted demo video loops through a
 * shared list of clips, and its caption is chosen by clip index. Authorization decides whether the
 * AR switch is saved or only shown next to a purchase panel, and leaving with an unsaved AR choice
 * opens a purchase dialog instead. When opened from the drive-and-navigation screen, leaving
 * starts that screen again with a flag marking the return.
 */
package com.telmevia.jmqx.ui.activity.portrait;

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

/**
 * function:驾驶设置界面
 */
public class PortraitDriveSetMainActivity extends CenterTitleActivity implements View.OnClickListener {

    /**
     * Rows that serve as click targets; the ring-type and ADAS-advanced rows are also shown or
     * hidden by the chosen ADAS mode.
     */
    private LinearLayout ringTypeLL, naviSetLL, adasAdvanceLL, moreSetLL;

    private RadioGroup adasModeRg;
    private RadioGroup adasVoiceTypeRg;
    private TextView buyTv;
    private ImageView buyCartTipIv;
    private RelativeLayout buyRl;
    private SwitchButton arSb, driveHistorySb;
    private VideoView vv;
    /**
     * Index into SystemAPI.videoDemoList of the clip now playing; only the completion listener
     * advances it.
     */
    private int currentVideo = 0;
    private TextView adasVideoTxtTv;
    /**
     * Read once from the starting intent and passed on to the more-settings screen.
     */
    private boolean fromDriveNavi = false;
    /**
     * Set once in initView and never reset; it decides whether turning AR on is saved.
     */
    private boolean isAuth = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.drive_set_main_title));
        initView();
    }

    /**
     * Title-bar back. While the AR switch shows on but the user is not authorized, the on state
     * was never saved, so the purchase dialog opens and the screen stays. Otherwise the base
     * handling runs, and a screen reached from drive-and-navigation starts that screen again with
     * isBackToHere set.
     */
    @Override
    public void onBackButtonClick(View view) {
        if (arSb.isOpened() && !isAuth) {
            showSetMsgDialog();
        } else {
            super.onBackButtonClick(view);
            if (fromDriveNavi) {
                Intent intent = new Intent(this, PortraitDriveAndNaviActivity.class);
                intent.putExtra("isBackToHere", true);
                startActivity(intent);
            }
        }
    }

    /**
     * The hardware back key follows the same rules as the title-bar back. Here finish() is called
     * explicitly, and only the plain case falls through to the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回功能与上面一致
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (arSb.isOpened() && !isAuth) {
                showSetMsgDialog();
            } else {
                if (fromDriveNavi) {
                    Intent intent = new Intent(this, PortraitDriveAndNaviActivity.class);
                    intent.putExtra("isBackToHere", true);
                    startActivity(intent);
                    finish();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            // Consuming the key stops the default handling from also closing the screen, whether
            // the dialog is showing or the navigation screen was just started.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Offers two choices. Buying opens the product page through startUriActivity. Declining turns
     * the switch off and stores AR state 0, so the next back press passes the check and leaves.
     */
    private void showSetMsgDialog() {

        DialogManager.getInstance().showMsgDialog(mContext,
                getString(R.string.buy_cart_tip_set_ar_txt),
                getString(R.string.buy_cart_tip_buy_now_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
                    }
                },
                getString(R.string.buy_cart_tip_dont_set_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the stored state and the switch change here; the purchase panel
                        // stays as it is.
                        arSb.setOpened(false);
                        GloableConfig.getInstance().setArState(0);
                    }
                });
    }

    private void initView() {

        // Authorization holds if either source reports a level above zero. For example, a stored
        // level of 0 and a config level of 2 still make isAuth true.
        int userLevel = (Integer) SPUtils.get(this, "user_level", 0);
        int user = GloableConfig.getInstance().getUserLevel();

        if (user > 0 || userLevel > 0) {
            isAuth = true;
        }

        // Must be read before any back handling, which relies on it.
        fromDriveNavi = getIntent().getBooleanExtra("fromDriveNavi", false);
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
        // The first caption matches clip 0, which starts below.
        adasVideoTxtTv.setText(getString(R.string.drive_set_main_ar_switch));
        // Playback starts only when the demo list has clips.
        if (SystemAPI.videoDemoList.size() > 0) {
            vv.setVideoURI(Uri.parse(SystemAPI.videoDemoList.get(0)));
            vv.start();
        }
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every clip plays muted.
                mp.setVolume(0, 0);
            }
        });
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {


                // The index wraps at the list size. With three clips, finishing clip 2 makes the
                // index 3, which equals the size, so it returns to 0.
                currentVideo++;
                if (currentVideo >= SystemAPI.videoDemoList.size()) {
                    currentVideo = 0;
                }
                // Captions exist only for indexes 0 to 4; any later index keeps the caption
                // already shown.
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
                // The caption is set before the next clip starts, so the text matches the clip
                // about to play.
                String uri = SystemAPI.videoDemoList.get(currentVideo);
                vv.setVideoURI(Uri.parse(uri));
                vv.start();

            }
        });

        // Only a stored value of 1 shows the switch as on.
        int isAr = GloableConfig.getInstance().getArState();
        arSb.setOpened(isAr == 1);
        arSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(final View view) {
                // Only an authorized user has the on state saved. Otherwise the switch still shows
                // on and the purchase panel appears, which is the case both back handlers catch.
                if (isAuth) {
                    GloableConfig.getInstance().setArState(1);
                }
                arSb.setOpened(true);

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "ARNavigation","On");
                if (!isAuth) {
                    buyRl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void toggleToOff(View view) {
                // Off is saved whether or not the user is authorized, and the purchase panel is
                // hidden if it is visible.
                GloableConfig.getInstance().setArState(0);
                arSb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "ARNavigation","Off");
                if (buyRl.isShown()) {
                    buyRl.setVisibility(View.GONE);
                }
            }
        });

        // The state is read from the config object, but changes are written through the system
        // API.
        int isRecord = GloableConfig.getInstance().getRecordState();
        driveHistorySb.setOpened(isRecord == 1);
        driveHistorySb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(final View view) {
                driveHistorySb.setOpened(true);
                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "Record","On");
                SystemAPI.instance().setRecordState(1);
            }

            @Override
            public void toggleToOff(View view) {
                driveHistorySb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "Record","Off");
                SystemAPI.instance().setRecordState(0);
            }
        });

        adasModeRg = (RadioGroup) loadView(R.id.set_adas_state_rg);
        int adasMode = GloableConfig.getInstance().getAdasMode();
        // Stored modes 0, 1 and 2 check their matching button; any other value leaves the group
        // unchecked. This runs before the listener is attached, so the initial check does not
        // re-run the mode side effects below.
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
                // Each mode logs its event, stores the mode, shows or hides the ring-type and
                // advanced rows, and sets the low-energy flag.
                switch (checkedId) {
                    case R.id.set_adas_state_0:

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "ADASMode","OFF");

                        // Off sends zero to native channels 0 and 1, the channels reviewAdas fills
                        // with the LDW and FCW switches, and clears low-energy mode.
                        GloableConfig.getInstance().setAdasMode(0);
                        ringTypeLL.setVisibility(View.GONE);
                        adasAdvanceLL.setVisibility(View.GONE);
                        JniInterface.SetAdasSwitch(0, 0);
                        JniInterface.SetAdasSwitch(1, 0);
                        //取消低功耗
                        Constants.LOW_ENERGY_MODE = false;
                        break;
                    case R.id.set_adas_state_1:

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "ADASMode","EC");

                        // The low-energy mode forces driving recording off on both the switch and
                        // the system, tells the user through a confirm dialog, and then re-sends
                        // the saved ADAS switches.
                        GloableConfig.getInstance().setAdasMode(1);
                        ringTypeLL.setVisibility(View.VISIBLE);
                        adasAdvanceLL.setVisibility(View.VISIBLE);
                        //关闭行车记录
                        driveHistorySb.setOpened(false);
                        SystemAPI.instance().setRecordState(0);
                        Constants.LOW_ENERGY_MODE = true;
                        DialogManager.getInstance().showMsgConfirmDialog(mContext,
                                getString(R.string.set_low_energy_msg));
                        reviewAdas();
                        break;
                    case R.id.set_adas_state_2:
                        // Full mode clears low-energy mode but does not turn recording back on.
                        Constants.LOW_ENERGY_MODE = false;

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "ADASMode","ON");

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
            int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceVolume();
            // A zero volume means Off, whatever type is stored. Otherwise type 0 checks the Voice
            // button (ring_type_2) and type 1 checks the Bell button (ring_type_1). Any other type
            // leaves the group unchecked.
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

        // Attached after the initial check, so loading the saved value causes no write.
        adasVoiceTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing Bell or Voice while the volume is 0 first restores the default volume
                // parsed from the config enum, so the chosen sound can be heard.
                if (checkedId != R.id.drive_set_main_warn_ring_type_0 && GloableConfig.getInstance().getWarningVoiceVolume() == 0) {
                    SystemAPI.instance().setWarningVoiceVolume(Integer.parseInt(ConfigEnum.WARNING_VOICE_VOLUME.value));
                }
                switch (checkedId) {
                    case R.id.drive_set_main_warn_ring_type_0:

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "VoiceType","OFF");

                        // Off writes only the volume. Bell and Voice write the type and bring a
                        // zero volume back to its default.
                        SystemAPI.instance().setWarningVoiceVolume(0);
                        break;
                    case R.id.drive_set_main_warn_ring_type_1:

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "VoiceType","Bell");

                        // Bell is stored as type 1, the reverse of the button numbering.
                        GloableConfig.getInstance().setWarningVoiceType(1);
                        break;
                    case R.id.drive_set_main_warn_ring_type_2:

                        Toolkits.MobclickAgentEvent(mContext,
                                "DriveSettings",
                                "VoiceType","Voice");

                        // Voice is stored as type 0, the value the loader maps back to
                        // ring_type_2.
                        GloableConfig.getInstance().setWarningVoiceType(0);
                        break;
                }
            }
        });


        // Each of these views is routed through onClick by its id.
        buyTv.setOnClickListener(this);
        buyCartTipIv.setOnClickListener(this);
        adasAdvanceLL.setOnClickListener(this);
        naviSetLL.setOnClickListener(this);
        moreSetLL.setOnClickListener(this);

    }

    /** 将已保存的LDW/FCW/跟车开关重新下发到底层 */
    private void reviewAdas() {
        // Channels 0, 1 and 2 carry the LDW, FCW and follow switches read back from the system
        // API. This runs after switching to mode 1 or 2, since mode 0 sent zeros to channels 0 and
        // 1.
        int ldw = SystemAPI.instance().getLdwSwitch();
        int fcw = SystemAPI.instance().getFcwSwitch();
        int ff = SystemAPI.instance().getFcwFollowSwitch();
        JniInterface.SetAdasSwitch(0, ldw);
        JniInterface.SetAdasSwitch(1, fcw);
        JniInterface.SetAdasSwitch(2, ff);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_set_main_portrait;
    }

    @Override
    public void onClick(View v) {
        // Each branch logs an analytics event and then opens its target.
        switch (v.getId()) {
            case R.id.drive_set_adas_buy:

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "Buy");

                startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
                break;
            case R.id.buy_cart_tip_iv:

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "BuyHelp");

                startActivity(PortraitDriveSetBuyCartTipActivity.class);
                break;

            case R.id.drive_set_main_adas_advanced_ll:

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "ADASSettings");

                startActivity(PortraitDriveSetAdasAdvancedActivity.class);
                break;
            case R.id.drive_set_main_navi_ll:

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "NavSettings");

                startActivity(PortraitDriveSetNaviActivity.class);
                break;
            case R.id.drive_set_main_more_ll:

                Toolkits.MobclickAgentEvent(mContext,
                        "DriveSettings",
                        "MoreSettings");

                Intent intent = new Intent(mContext, PortraitDriveSetMoreSetActivity.class);
                // The more-settings screen receives the same origin flag this screen was started
                // with.
                intent.putExtra("fromDriveNavi", fromDriveNavi);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking pauses with the screen. The demo video is paused here and
        // started again in onResume.
        MobclickAgent.onPause(this);
        if (vv != null) {
            vv.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (vv != null) {
            // This restarts the current clip after the screen returns to the front.
            vv.start();
        }
    }
}
