/*
 * Handles phone-number login with an SMS code. Requesting a code disables the request button; on
 * success a 60-second countdown runs on it before it is re-enabled. Login needs the agreement box
 * checked, a phone number that passes StringUtils.isMobileNO and a non-empty code, and isDoing
 * blocks a second request while one is pending. On success goNext opens the liability statement if
 * has_read is not yet stored, or else the main navigation screen, then finishes. Back shows an
 * exit dialog instead of closing.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.adas.bean.User;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.client.DetailCode;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.utils.AppManager;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.LoginManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button getCodeBtn;
    private EditText phoneEt, codeEt;
    private TextView loginBtn, needKnowTv;
    private CheckBox cb;

    /**
     * Countdown length and tick step in milliseconds: 60 seconds counted in one-second steps.
     */
    private static final int MAX_TIME = 60 * 1000;
    private static final int TIME_INTERVAL = 1 * 1000;

    /**
     * True from the moment a login request is sent until its success or error callback runs.
     */
    private boolean isDoing = false;

    /**
     * Drives the code button's label while the user waits. It is started only after the server
     * accepts a code request.
     */
    private CountDownTimer timer = new CountDownTimer(MAX_TIME, TIME_INTERVAL) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns the remaining milliseconds into whole seconds, so 42700 ms
            // shows 42 followed by the seconds character.
            getCodeBtn.setText(millisUntilFinished / TIME_INTERVAL + "秒");
        }

        @Override
        public void onFinish() {
            changeCodeBtnState(true);
            getCodeBtn.setText(getString(R.string.login_get_pwd));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        Log.e(TAG, "flag0000");
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Empties AppManager's shared activity stack each time this screen pauses.
        AppManager.activityStack.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        timer.cancel();
    }

    private void initView() {
        getCodeBtn = loadView(R.id.login_get_code_btn);

        phoneEt = loadView(R.id.login_phone_et);
        codeEt = loadView(R.id.login_code_et);

        loginBtn = loadView(R.id.login_btn);
        needKnowTv = loadView(R.id.login_need_know_tv);

        cb = loadView(R.id.login_cb);
        // The login button's enabled state and background follow the agreement checkbox; login()
        // checks the box again as well.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.drawable.login_btn);
                }
                else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.drawable.gray_round_bg);
                }
            }
        });

        loginBtn.setOnClickListener(click);
        getCodeBtn.setOnClickListener(click);
        needKnowTv.setOnClickListener(click);
    }

    private void goNext() {
        // has_read is stored by LiabilityActivity when its confirm button is pressed. Until then
        // the statement opens with from=1 so its first-run layout is shown.
        boolean hasRead = (boolean) SPUtils.get(mContext, "has_read", false);
        if (!hasRead) {
            Intent intent = new Intent();
            intent.setClass(mContext, LiabilityActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
        else {

            startActivity(new Intent(mContext, DriveNaviMainActivity.class));
        }

        // Finishing after either start keeps the login screen out of the back stack.
        finish();
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.login_btn:
                    Toolkits.MobclickAgentEvent(mContext, "Loginpage", "Login");
                    login();
                    break;
                case R.id.login_get_code_btn:

                    Toolkits.MobclickAgentEvent(mContext, "Loginpage", "SMSCode");

                    String phoneStr = phoneEt.getText().toString();

                    if (phoneStr.length() != 0 && StringUtils.isMobileNO(phoneStr)) {
                        // The button is disabled before the request so repeated taps send only
                        // one. On error doError re-enables it; on success the countdown re-enables
                        // it in onFinish.
                        changeCodeBtnState(false);

                        LoginManager.getInstance().getCode(mContext, new DefaultResponseHandle<String>() {
                            @Override
                            public void doOK(String result) {
                                super.doOK(result);
                                timer.start();

                            }

                            @Override
                            public void doError(ResponseError error) {
                                super.doError(error);

                                // Code 600 gets its own message first. Otherwise the detail code
                                // picks the phone-exists, SMS-failure or generic message, and a
                                // missing detail falls to the generic one.
                                if (error.getCode() == 600) {
                                    Toolkits.showToast(mContext, getString(R.string.HTTP_600));
                                }
                                else {
                                    if (error.getDetail() != null && error.getDetail().getCode() == DetailCode.PHONE_NUMBER_EXIST) {
                                        Toolkits.showToast(mContext, getString(R.string.login_phone_exist));
                                    }
                                    else if (error.getDetail() != null && error.getDetail().getCode() == DetailCode.SMS_FAIL) {
                                        Toolkits.showToast(mContext, getString(R.string.login_code_sms_fail));
                                    } else {
                                        Toolkits.showToast(mContext, getString(R.string.login_check_code_get_error));
                                    }
                                }
                                changeCodeBtnState(true);
                            }
                        }, phoneStr);
                    }
                    else {
                        Toolkits.showToast(mContext, getString(R.string.login_phone_error));
                    }
                    break;
                case R.id.login_need_know_tv:
                    Toolkits.MobclickAgentEvent(mContext, "Loginpage", "Declaraction");
                    startActivity(LiabilityActivity.class);
                    break;
            }
        }
    };

    private void login() {
        String phoneStr = phoneEt.getText().toString();
        String codeStr = codeEt.getText().toString();
        // Checks run in order: agreement, request already pending, phone format, code present. The
        // first that fails decides the outcome. A pending login only re-shows the progress dialog
        // instead of sending again.
        if (!cb.isChecked()) {
            Toolkits.showToast(mContext, getString(R.string.login_read_need_know_uncheck));
        }
        else if (isDoing) {
            DialogManager.getInstance().showPD();
        }
        else if (phoneStr.length() != 0 && StringUtils.isMobileNO(phoneStr)) {
            if (codeStr.length() == 0) {
                Toolkits.showToast(mContext, getString(R.string.login_code_error));
            }
            else {
                DialogManager.getInstance().showProgressDialog(this, getString(R.string.login_ing));
                isDoing = true;

                LoginManager.getInstance().login(mContext, new DefaultResponseHandle<User>() {
                    @Override
                    public void doOK(User user) {
                        super.doOK(user);
                        DialogManager.getInstance().dismissPD();
                        isDoing = false;

                        Toolkits.showToast(mContext, getString(R.string.login_ok));

                        goNext();
                    }

                    @Override
                    public void doError(ResponseError error) {
                        super.doError(error);
                        // isDoing is cleared before the error toast so the user can retry right
                        // away.
                        isDoing = false;

                        loginError(error);

                        DialogManager.getInstance().dismissPD();
                    }
                }, phoneStr, codeStr);
            }
        }
        else {
            Toolkits.showToast(mContext, getString(R.string.login_phone_error));
        }
    }

    /**
     * Maps the error's detail code to a message. Without a detail, the error's own message is
     * shown as is, and a null error shows a fixed text.
     */
    private void loginError(ResponseError error) {
        if (error != null) {
            if (error.getDetail() != null) {
                if (error.detail.getCode() == DetailCode.VAILD_USER_NAME_NOT_EXIST) {
                    Toolkits.showToast(this, getString(R.string.login_user_no_exist));
                }
                else if (error.detail.getCode() == DetailCode.VAILD_USER_PASS_NOT_EXPECT) {
                    Toolkits.showToast(this, getString(R.string.login_password_error));
                }
                else if (error.detail.getCode() == DetailCode.VAILD_CODE_EXPIRE) {
                    Toolkits.showToast(this, getString(R.string.login_code_expire));
                }
                else {
                    Toolkits.showToast(this, getString(R.string.login_error));
                }
            }
            else {
                Toolkits.showToast(this, error.getMessage());
            }
        }
        else {
            Toolkits.showToast(this, "error is null");
        }
    }

    /**
     * Text color follows the enabled state: blue when enabled, lighter gray when disabled.
     */
    private void changeCodeBtnState(boolean enable) {
        if (enable) {
            getCodeBtn.setTextColor(getResources().getColor(R.color.blue));
        }
        else {
            getCodeBtn.setTextColor(getResources().getColor(R.color.lighter_gray));
        }
        getCodeBtn.setEnabled(enable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back is consumed so the activity stays open, and exit asks for confirmation instead.
            // Other keys keep the default handling.
            case KeyEvent.KEYCODE_BACK:
                exit();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    private void exit() {
        // The listener given to the message dialog calls AppManager.AppExit with this activity's
        // context to quit the app.
        DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppManager.getAppManager().AppExit(mContext);
            }
        });


    }
}
