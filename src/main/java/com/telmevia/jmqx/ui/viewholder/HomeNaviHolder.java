/*
 * Home-screen navigation card: the parent constructor inflates layout_home_navi. A click records a
 * "Mainpage"/"Navigation" event through Toolkits, then opens NaviActivity through the base class's
 * explicit intent.
 */
package com.telmevia.jmqx.ui.viewholder;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.activity.NaviActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;

public class HomeNaviHolder extends HomeViewHolder {

    public HomeNaviHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_navi);
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "Navigation");
        startActivity(NaviActivity.class);
    }
}
