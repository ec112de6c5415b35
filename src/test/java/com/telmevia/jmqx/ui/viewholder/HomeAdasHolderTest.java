/*
 * Checks the home screen's ADAS card icon: turn code 2 shows its own turn drawable, and an unknown
 * code such as 99 leaves the last icon in place.
 */
package com.telmevia.jmqx.ui.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAdasHolderTest {

    @Test
    public void theCardShowsTheTurnItIsGiven() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = (ImageView) activity.findViewById(R.id.img_navi_route_info);
        // adasHolder is a static field of MainActivity, reachable once the activity above is set
        // up; only the icon is checked, not the second argument.
        MainActivity.adasHolder.setTurnInfo(2, 120f);
        assertEquals(R.drawable.default_navi_hud_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        MainActivity.adasHolder.setTurnInfo(99, 80f);
        assertEquals(R.drawable.default_navi_hud_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
