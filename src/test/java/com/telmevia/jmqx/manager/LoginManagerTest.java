package com.telmevia.jmqx.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.telmevia.adas.bean.User;
import com.telmevia.adas.net.TestServer;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.utils.SPUtils;

import localserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void codeForPhoneLogsInAndWrongCodeIsRefused() throws Exception {
        AppServer server = TestServer.start();
        String phone = "13800138000";
        TestServer.Answer<String> sent = new TestServer.Answer<String>() {};
        LoginManager.getInstance().getCode(app, sent, phone);
        assertEquals("ok", sent.await());
        String code = server.lastCode(phone);
        assertNotNull(code);

        TestServer.Answer<User> wrong = new TestServer.Answer<User>() {};
        LoginManager.getInstance().login(app, wrong, phone, code.equals("000000") ? "000001" : "000000");
        ResponseError refused = (ResponseError) wrong.await();
        assertEquals(106, refused.getCode());
        assertEquals(106, refused.getDetail().getCode());
        assertEquals(false, SPUtils.get(app, "has_login", false));

        TestServer.Answer<User> right = new TestServer.Answer<User>() {};
        LoginManager.getInstance().login(app, right, phone, code);
        User user = (User) right.await();
        assertEquals(0, user.getUserLevel().intValue());
        assertEquals(true, SPUtils.get(app, "has_login", false));
        assertEquals(phone, SPUtils.get(app, "user_name", ""));
        assertEquals(0, SPUtils.get(app, "user_level", -1));
    }

    @Test
    public void vipQueryAnswersTheUnpaidLevel() throws Exception {
        TestServer.start();
        TestServer.Answer<String> level = new TestServer.Answer<String>() {};
        LoginManager.getInstance().getUserLevel(app, level, "", "13800138000");
        assertEquals(0, JSON.parseObject((String) level.await()).getIntValue("userLevel"));
    }

    @Test
    public void noNetworkGivesError601() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TestServer.Answer<String> sent = new TestServer.Answer<String>() {};
        LoginManager.getInstance().getCode(app, sent, "13800138000");
        assertEquals(601, ((ResponseError) sent.got.get()).getCode());
    }
}
