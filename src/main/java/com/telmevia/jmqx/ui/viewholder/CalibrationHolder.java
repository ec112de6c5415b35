/*
 * Runs a calibration screen that feeds sensor readings into a CalibrationView and reacts to the
 * pass or fail results it reports back. Readings start only after show() registers the AppSensor,
 * and they flow through onSensorDataChanged into the view. The view's onState callback counts
 * consecutive successes to drive the cross colour, a circle view and an OK image, and closes the
 * screen once the count passes 100. dismiss() is shared by the back button, the skip text and a
 * finished calibration. It unregisters the sensor, hides the root view, logs analytics events and
 * then notifies an optional OnDismissListener.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.adas.sensor.AppSensor;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.CaliCircleView;
import com.telmevia.adas.widget.view.CalibrationView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.DriveLeadPrepareActivity;
import com.telmevia.jmqx.ui.activity.SimpleWebActivity;
import com.telmevia.jmqx.ui.viewholder.base.BaseHolder;
import com.umeng.analytics.MobclickAgent;

public class CalibrationHolder extends BaseHolder implements AppSensor.SensorDataListener {
    private static final String TAG = CalibrationHolder.class.getSimpleName();

    private RelativeLayout rlMain;
    private RelativeLayout rlHint;
    private ImageView imgHelp;
    private Button btnNext;
    private ImageView backIv;
    private TextView imgCross;
    private CalibrationView calibrationView;

    private CaliCircleView caliCircleView;
    private TextView ignoreTv;
    private TextView helpTv;
    private ImageView stepIv;
    private ImageView caliOkIv;


    /**
     * Set only by show() and dismiss(). It is not read back from the view's visibility.
     */
    private boolean isShow = false;
    /**
     * Counts consecutive successful states from CalibrationView. Any failure resets it to 0.
     */
    private int caliSuccessCount = 0;
    private AppSensor sensor;
    private OnDismissListener dismissListener;

    public CalibrationHolder(Activity activity) {
        super(activity);
        baseView = (View) loadView(R.id.rl_calibration);

        rlMain = (RelativeLayout) loadView(R.id.rl_calibration_main);
        rlHint = (RelativeLayout) loadView(R.id.rl_calibration_hint);
        imgHelp = (ImageView) loadView(R.id.icon_help);
        btnNext = (Button) loadView(R.id.btn_next);
        backIv = (ImageView) loadView(R.id.icon_back);
        imgCross = (TextView) loadView(R.id.img_cross);

        calibrationView = (CalibrationView) loadView(R.id.calibration_view);

        caliCircleView = (CaliCircleView) loadView(R.id.calicircleview);
        caliOkIv = (ImageView) loadView(R.id.cali_circle_ok);
        ignoreTv = (TextView) loadView(R.id.drive_ignore_tv);
        helpTv = (TextView) loadView(R.id.drive_help_tv);
        stepIv = (ImageView) loadView(R.id.drive_lead_progress_iv);
        // hasSensor is a static flag on another activity. When it is set, the step indicator gets
        // a different progress drawable.
        if (DriveLeadPrepareActivity.hasSensor) {
            stepIv.setImageResource(R.drawable.drive_lead_progress5_5);
        }

        // The sensor is only created here. It is registered in show(), and because this holder is
        // its listener, readings arrive in onSensorDataChanged.
        sensor = new AppSensor(activity);
        sensor.setSensorDataListener(this);

        initActions();
    }

    private void initActions() {
        // 点击返回按钮，则dismiss该界面
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity,"SkylineBack");
                dismiss();
                backIv.setVisibility(View.GONE);
            }
        });

        // Both help controls log the same event and open SimpleWebActivity with the same title,
        // but each loads a different help page.
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity,"ZJHelp");
                SimpleWebActivity.start(mActivity, "http://app.vendor.example/server/web/help/calib?style=qx",mActivity.getString(R.string.pc_help));
            }
        });

        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity,"ZJHelp");
                SimpleWebActivity.start(mActivity, "http://app.vendor.example/server/web/help/video?style=qx&content=calib_camera",mActivity.getString(R.string.pc_help));
            }
        });

        // Next leaves the hint panel and reveals the main calibration panel.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlHint.setVisibility(View.GONE);
                rlMain.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(mActivity,"ZJNext");
            }
        });

        // Skipping dismisses like back but logs no event of its own. dismiss() still logs its two
        // events.
        ignoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                backIv.setVisibility(View.GONE);
            }
        });

        // Worked thresholds: the 1st success shows the circle and the 10th starts its animation.
        // Successes 91 and up show the OK image, and from 101 on the screen dismisses and a toast
        // is posted. Every success sets the cross green.
        calibrationView.setOnStateListener(new CalibrationView.OnStateListener() {
            @Override
            public void onState(boolean isSuccess) {
                if (isSuccess) {
                    caliSuccessCount++;
                    if (caliSuccessCount == 1) {
                        caliCircleView.setVisibility(View.VISIBLE);
                    }
                    if (caliSuccessCount == 10) {
                        caliCircleView.animation();
                    }
                    imgCross.setBackgroundColor(Color.GREEN);
                    if (caliSuccessCount > 90) {
                        caliOkIv.setVisibility(View.VISIBLE);
                        if (caliSuccessCount > 100) {
                            dismiss();
                            // The toast is posted to the UI thread, whichever thread delivers
                            // onState.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toolkits.showToast(mActivity, mActivity.getString(R.string.cali_ok));
                                }
                            });
                        }
                    }
                } else {
                    // On failure the circle, its animation, the OK image and the count are all cleared and the
                    // cross turns red. The cross stays green only while successes continue.
                    caliCircleView.cancelAnim();
                    caliCircleView.setVisibility(View.GONE);
                    caliOkIv.setVisibility(View.GONE);
                    caliSuccessCount = 0;
                    imgCross.setBackgroundColor(Color.RED);
                }
            }
        });
    }

    /**
     * The guided flow shows skip, help and the step indicator and hides back, while the
     * stand-alone flow does the reverse. Call this before show() so the right controls are
     * visible.
     */
    public void fromDriveLead(boolean isFromDriveLead) {
        if (isFromDriveLead) {
            this.ignoreTv.setVisibility(View.VISIBLE);
            this.helpTv.setVisibility(View.VISIBLE);
            this.stepIv.setVisibility(View.VISIBLE);

            this.backIv.setVisibility(View.GONE);
        } else {
            this.ignoreTv.setVisibility(View.GONE);
            this.helpTv.setVisibility(View.GONE);
            this.stepIv.setVisibility(View.GONE);

            this.backIv.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void show() {
        isShow = true;
        sensor.register();
        baseView.setVisibility(View.VISIBLE);
    }

    /**
     * Both analytics events are logged on every call, whatever triggered it. The sensor is
     * unregistered only if it is registered, so calling this twice does not unregister twice. The
     * listener runs last, after the view is hidden.
     */
    public void dismiss() {
        MobclickAgent.onEvent(mActivity,"SkylineHardBack");
        MobclickAgent.onEvent(mActivity,"ZJBack");
        isShow = false;
        if (sensor.isRegister()) {
            sensor.unregister();
        }
        baseView.setVisibility(View.GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Every reading is passed unchanged to CalibrationView, whatever its sensorType. Success and
     * failure come back through onState.
     */
    @Override
    public void onSensorDataChanged(int sensorType, float[] values) {
        calibrationView.setXyz(values);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
