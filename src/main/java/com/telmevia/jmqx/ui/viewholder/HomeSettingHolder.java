/*
 * Home-screen settings card: the parent constructor inflates layout_home_setting. A click records
 * a "Mainpage"/"Settings" event through Toolkits, then opens PersonCenterActivity with an explicit
 * intent built by the base class.
 */
package com.telmevia.jmqx.ui.viewholder;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.activity.PersonCenterActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;

public class HomeSettingHolder extends HomeViewHolder {

    public HomeSettingHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_setting);
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "Settings");
        startActivity(PersonCenterActivity.class);
    }
}
