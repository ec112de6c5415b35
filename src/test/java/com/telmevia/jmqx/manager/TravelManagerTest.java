package com.telmevia.jmqx.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qx.wz.TestPop;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.db.dao.GpsDao;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.net.TestServer;
import com.telmevia.adas.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelManagerTest {

    @After
    public void tearDown() {
        SQLiteFactory.getInstance().getGpsDao().close();
    }

    @Test
    public void finishedTripIsUploadedAndStoredByTheServer() throws Exception {
        File tracks = new File(TestServer.start().getDataDir(), "tracks");
        int before = tracks.isDirectory() ? tracks.list().length : 0;
        Application app = RuntimeEnvironment.getApplication();
        SQLiteFactory.getInstance().init(app);
        SystemAPI.instance().load(app);
        SPUtils.put(app, "user_name", "13800138000");
        GpsDao gps = SQLiteFactory.getInstance().getGpsDao();
        // A trip of three fixes 40 s and about 330 m apart (only trips over 60 s and 500 m count).
        long start = System.currentTimeMillis() - 600000;
        for (int i = 0; i < 3; i++) {
            Gps fix = new Gps();
            fix.setTimestamp(start + i * 40000);
            fix.setLatitude(31.2300 + i * 0.003);
            fix.setLongitude(121.4700);
            fix.setSpeed(30);
            gps.insert(fix);
        }

        TravelManager.getInstance(app).checkDb();

        assertTrue(TestPop.await(() -> tracks.isDirectory() && tracks.list().length > before
                && SQLiteFactory.getInstance().getUploadDao().findAllUncompleted().isEmpty()));
        File[] stored = tracks.listFiles();
        JSONObject trip = JSON.parseObject(new String(Files.readAllBytes(stored[stored.length - 1].toPath()), "UTF-8"));
        assertEquals("13800138000", trip.getString("userName"));
        assertEquals(3, trip.getJSONArray("tracks").size());
        assertEquals(31.2300, trip.getJSONObject("start").getDoubleValue("lat"), 1e-9);
        assertEquals(start, trip.getJSONObject("start").getLongValue("timestamp"));
        assertTrue(trip.getIntValue("distance") > 600);
        assertEquals(80000, trip.getIntValue("duration"));
        assertEquals(30, trip.getIntValue("averageSpeed"));
    }
}
