/*
 * Home-screen album card: the parent constructor inflates layout_home_gallery. A click records a
 * "Mainpage"/"Album" event through Toolkits, then opens AlbumActivity with an explicit intent
 * built by the base class.
 */
package com.telmevia.jmqx.ui.viewholder;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.AlbumActivity;
import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;

public class HomeGalleryHolder extends HomeViewHolder {

    public HomeGalleryHolder(MainActivity activity) {
        super(activity, R.layout.layout_home_gallery);
    }

    @Override
    public void onClick() {
        Toolkits.MobclickAgentEvent(mActivity, "Mainpage", "Album");
        startActivity(AlbumActivity.class);
    }
}
