/*
 * Drives the home-screen ADAS card: the constructor inflates its layout and caches its child
 * views. Callers then push driver-assist values through setFcw and setLdw, and navigation values
 * through setTurnInfo, setRestInfo, setTrafficSpeeds and setSpeed, each of which updates only its
 * own views. onClick picks the next screen, and toNormalState and toScrollState show or remove the
 * normal panel.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.DriveAndNaviActivity;
import com.telmevia.jmqx.ui.activity.DriveLeadMainActivity;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;
import com.telmevia.jmqx.ui.viewholder.impls.ImplAdasInfo;
import com.telmevia.jmqx.ui.viewholder.impls.ImplNaviInfo;

import java.text.DecimalFormat;

public class HomeAdasHolder extends HomeViewHolder implements ImplAdasInfo, ImplNaviInfo {

    ///ADAS
    private RelativeLayout rlNormal;
    private ImageView leftRoad;
    private ImageView rightRoad;
    private ImageView car;
    private LinearLayout llFcw;
    private TextView tvFcw;

    private LinearLayout llMySpeed;
    private TextView tvMySpeed;
    private TextView limitSpeed;

    //Navi
    private RelativeLayout rlNaviInfo;
    private ImageView routeIcon;
    private TextView routeRange;
    private TextView restTime;
    private TextView restRange;

    /**
     * super must inflate layout_home_adas first, because every loadView call below searches that
     * inflated tree.
     */
    public HomeAdasHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_adas);

        //ADAS
        rlNormal = loadView(R.id.rl_adas_normal);
        leftRoad = loadView(R.id.road_left);
        rightRoad = loadView(R.id.road_right);
        car = loadView(R.id.car_up);
        llFcw = loadView(R.id.ll_fcw_info);
        tvFcw = loadView(R.id.tv_fcw_num);
        llMySpeed = loadView(R.id.ll_my_speed);
        tvMySpeed = loadView(R.id.tv_my_speed);
        limitSpeed = loadView(R.id.tv_limit_speed);
        //Navi
        rlNaviInfo = loadView(R.id.rl_navi_info);
        routeIcon = loadView(R.id.img_navi_route_info);
        routeRange = loadView(R.id.tv_navi_route_info);
        restTime = loadView(R.id.tv_navi_rest_time);
        restRange = loadView(R.id.tv_navi_rest_range);
    }

    @Override
    public void toNormalState() {
        rlNormal.setVisibility(View.VISIBLE);
    }

    @Override
    public void toScrollState() {
        // GONE, unlike INVISIBLE, also frees the panel's space in the layout while the card is
        // scrolling.
        rlNormal.setVisibility(View.GONE);


    }

    @Override
    public View getHolderView() {
        return baseView;
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "ADAS");
        // The stored flag is false when it was never saved. If the flag is set or JMCameraManager
        // already holds a camera, the user goes straight to DriveAndNaviActivity; otherwise the
        // user goes to DriveLeadMainActivity.
        boolean hasLead = (Boolean) SPUtils.get(mActivity, "has_lead_ok", false);
        if (hasLead || JMCameraManager.getInstance().getmCamera() != null)
            startActivity(DriveAndNaviActivity.class);
        else
            startActivity(DriveLeadMainActivity.class);
    }

    /**
     * 设置FCW
     *
     * @param level 预警等级
     * @param f     前车碰撞预警值
     */
    @Override
    public void setFcw(int level, float f) {
        DecimalFormat df = new DecimalFormat("0.0");
        // A value of zero or below hides the warning label and the car image, but the text, colour
        // and car transform below are still updated.
        if (f <= 0) {
            llFcw.setVisibility(View.INVISIBLE);
            car.setVisibility(View.INVISIBLE);
        } else {
            llFcw.setVisibility(View.VISIBLE);
            car.setVisibility(View.VISIBLE);
        }

        setCarFcw(f);
        tvFcw.setText(df.format(f));
        // Example: f = 1.5 shows "1.5" in red; values from 2 up to Constants.FREQUENCY_YELLOW are
        // yellow, and anything larger is cyan.
        if (f < 2) {
            tvFcw.setTextColor(Color.RED);
        } else if (f <= Constants.FREQUENCY_YELLOW) {
            tvFcw.setTextColor(Color.YELLOW);
        } else {
            tvFcw.setTextColor(Color.CYAN);
        }
    }

    /**
     * Maps the distance onto the car image, capped at 4. A distance of 0 keeps full size in place,
     * 1.0 gives scale 0.75 and a shift of 100 pixels up, and 4 or more shrinks the car to scale 0
     * and shifts it 400 pixels up.
     */
    private void setCarFcw(float distance) {
        float d = Math.min(distance, 4.0f);
        car.setScaleX((4.0f - d) / 4.0f);
        car.setScaleY((4.0f - d) / 4.0f);
        car.setTranslationY(-100 * d);
    }

    @Override
    public void setLdw(int level) {
        // Level 1 marks the left line red and level 2 the right; any other value leaves both
        // images as they are.
        if (level == 0) {
            leftRoad.setImageResource(R.drawable.adas_road_left_white);
            rightRoad.setImageResource(R.drawable.adas_road_right_white);
        } else if (level == 1) {
            leftRoad.setImageResource(R.drawable.adas_road_left_red_0);
            rightRoad.setImageResource(R.drawable.adas_road_right_white);
        } else if (level == 2) {
            leftRoad.setImageResource(R.drawable.adas_road_left_white);
            rightRoad.setImageResource(R.drawable.adas_road_right_red_0);
        }
    }

    @Override
    public boolean isNaviStart() {
        // Returns true here, so the setters below always show the navigation panel.
        return true;

    }

    @Override
    public void setTurnInfo(int direction, float distance) {
        if (isNaviStart()) {
            rlNaviInfo.setVisibility(View.VISIBLE);
            // The turn code is the navigation icon type, drawn as default_navi_hud_<type> as on the
            // drive screen; an unknown type keeps the current icon.
            int iconId = mActivity.getResources().getIdentifier("default_navi_hud_" + direction, "drawable", mActivity.getPackageName());
            if (iconId != 0) {
                routeIcon.setImageResource(iconId);
            }
            // The cast drops the fraction, so 120.7 shows as "120".
            routeRange.setText("" + (int) distance);
        } else {
            rlNaviInfo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setRestInfo(long time, float range) {
        if (isNaviStart()) {
            rlNaviInfo.setVisibility(View.VISIBLE);
            restTime.setText(TimeDisUtil.getRestTime(time));
            // The float is appended as it is, so 12.5 reads "12.5公里" (kilometres).
            restRange.setText(range + "公里");
        } else {
            rlNaviInfo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTrafficSpeeds(float speeds) {
        // A limit of 1 or below hides the label, but the truncated value is still written, so 60.9
        // becomes "60".
        if (speeds <= 1) {
            limitSpeed.setVisibility(View.INVISIBLE);
        } else {
            limitSpeed.setVisibility(View.VISIBLE);
        }

        limitSpeed.setText("" + (int) speeds);
    }

    @Override
    public void setSpeed(float speed) {

        // Speeds of 1 or below hide the speed block; the text is still set to the truncated value.
        if (speed <= 1 ) {
            llMySpeed.setVisibility(View.INVISIBLE);
        } else {
            llMySpeed.setVisibility(View.VISIBLE);
        }

        tvMySpeed.setText("" + (int) speed);
    }

}
