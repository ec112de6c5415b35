package com.telmevia.jmqx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ScrollView;

import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.AppServer;
import start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's way in: splash, SMS login against the app-server replacement, then the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashLeadsToLoginWhichRefusesAWrongCodeAndTakesTheTextedOneToTheDisclaimer() throws Exception {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new AppStart.FrameworkLoader());
        server = AppServer.start(0, new File("target/server-test"));
        Api.HTTP_SERVER_URL = "http://" + server.getAddress() + AppServer.BASE;

        Activity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        splash.findViewById(R.id.back).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();

        // the code arrives the way the server sends it, as a printed SMS
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            ((EditText) login.findViewById(R.id.login_phone_et)).setText("13800138000");
            login.findViewById(R.id.login_get_code_btn).performClick();
            await(() -> sms.toString().contains("code "));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("code (\\d+)").matcher(sms.toString());
        assertTrue(code.find());

        login.findViewById(R.id.login_cb).performClick();
        ((EditText) login.findViewById(R.id.login_code_et)).setText("000000".equals(code.group(1)) ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertNotEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_code_et)).setText(code.group(1));
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        // first login: the disclaimer, whose accept button works only once read to the end
        Intent disclaimer = next(LiabilityActivity.class);
        assertEquals(1, disclaimer.getIntExtra("from", 0));
        Activity liability = Robolectric.buildActivity(LiabilityActivity.class, disclaimer).setup().get();
        assertFalse(liability.findViewById(R.id.liability_btn).isEnabled());
        ScrollView text = liability.findViewById(R.id.liability_sv);
        text.scrollTo(0, text.getChildAt(0).getHeight());
        assertTrue(liability.findViewById(R.id.liability_btn).isEnabled());
        liability.findViewById(R.id.liability_btn).performClick();
        next(DriveNaviMainActivity.class);
        assertTrue((boolean) SPUtils.get(liability, "has_read", false));
    }

    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper while the app's request goes to the server and back. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
