/*
 * Checks, through a minimal subclass, that the centered-title base screen shows the text given to
 * setCenterTitle and that tapping its back view finishes the activity.
 */
package com.telmevia.jmqx.ui.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telmevia.jmqx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CenterTitleActivityTest {

    /**
     * A concrete subclass lets the base screen be built at all; it only names the layout to
     * inflate.
     */
    public static class TitledActivity extends CenterTitleActivity {
        @Override
        public int getLayoutId() {
            return R.layout.activity_about_us;
        }
    }

    @Test
    public void titleBarShowsTheTitleAndItsBackViewClosesTheScreen() {
        ActivityController<TitledActivity> controller = Robolectric.buildActivity(TitledActivity.class);
        // The theme is set on the built but not yet created activity, so it is in place when setup
        // runs onCreate and inflates the views.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        TitledActivity activity = controller.setup().get();

        activity.setCenterTitle("About");
        assertEquals("About", ((TextView) activity.findViewById(R.id.common_top_layout_title)).getText().toString());
        activity.findViewById(R.id.common_top_layout_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
