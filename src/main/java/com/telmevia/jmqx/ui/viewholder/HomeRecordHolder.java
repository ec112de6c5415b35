/*
 * Home-screen history card: the parent constructor inflates layout_home_record. A click records a
 * "Mainpage"/"History" event through Toolkits, then opens DriveRecordActivity with an explicit
 * intent built by the base class.
 */
package com.telmevia.jmqx.ui.viewholder;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.DriveRecordActivity;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;

public class HomeRecordHolder extends HomeViewHolder {

    public HomeRecordHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_record);
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "History");
        startActivity(DriveRecordActivity.class);
    }
}
