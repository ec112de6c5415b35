/*
 * Sets a position in SystemAPI's state, initialises WeatherExecutor and runs the main looper. It
 * then checks the WeatherEvent posted on the event bus, the weather value stored and the sentence
 * spoken, using TTSControllerTest.spoken().
 */
package com.telmevia.adas.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.eventbus.WeatherEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherExecutorTest {
    private WeatherEvent last;

    @Subscribe
    public void onWeather(WeatherEvent event) {
        last = event;
    }

    @Test
    public void liveWeatherOfTheCityAtThePositionIsPostedAndSpoken() {
        // The position is set before init, and the city in the spoken sentence is expected to
        // follow from it.
        SystemAPI.instance().getStateInfo().setLatitude(30.2500);
        SystemAPI.instance().getStateInfo().setLongitude(120.1500);
        EventUtils.register(this);
        try {
            WeatherExecutor.getInstance().init(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistering in finally keeps the test from staying subscribed if init throws.
            EventUtils.unregister(this);
        }
        assertEquals("小雨", last.weather);
        assertEquals("8", last.temp);
        // getWeather returns 3 for this report.
        assertEquals(3, WeatherExecutor.getInstance().getWeather());
        assertEquals("[杭州市,天气小雨，温度8摄氏度]", TTSControllerTest.spoken().toString());
    }
}
