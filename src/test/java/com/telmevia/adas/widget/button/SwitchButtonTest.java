package com.telmevia.adas.widget.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void tapReportsTheWishAndLeavesTheStateToTheListener() {
        final SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        final StringBuilder calls = new StringBuilder();
        button.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                calls.append("on ");
            }

            @Override
            public void toggleToOff(View view) {
                calls.append("off ");
                button.setOpened(false);
            }
        });

        button.performClick();
        assertFalse(button.isOpened());
        button.setOpened(true);
        button.performClick();
        assertFalse(button.isOpened());
        assertEquals("on off ", calls.toString());
    }
}
