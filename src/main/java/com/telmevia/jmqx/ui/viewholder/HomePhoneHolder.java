/*
 * Home-screen phone card: the parent constructor inflates layout_home_phone. A click records a
 * "Mainpage"/"Phone" event, then asks the system to open the dialer.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.content.Intent;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;

/**
 * 电话
 */
public class HomePhoneHolder extends HomeViewHolder {

    public HomePhoneHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_phone);
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "Phone");
        try {
            // ACTION_DIAL carries no number here, so the dialer opens empty. Any failure to start
            // it, such as no app handling the intent, is caught and printed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            if (mActivity != null)
                mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
