/*
 * Two tests cover start-up, each run against a fresh AppServer whose URL is written into
 * Api.HTTP_SERVER_URL before any screen is built. Started activities are not launched by
 * Robolectric: next() pops the intent from the application's started-activity queue, checks its
 * class, and the test builds that screen itself. Server replies come back on other threads, so
 * await() alternates short sleeps with draining the main looper until a condition holds. The first
 * test walks from splash through login, reading the code from captured System.out, to the
 * disclaimer. The second starts InitializeService, then the home screen and its entries, and ends
 * with logout.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.service.GpsService;
import com.telmevia.adas.service.InitializeService;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

/**
 * The launcher's way in (splash, SMS login against the app-server replacement, the disclaimer) and
 * the home screen's start-up with the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartUpTest {

    /**
     * Created per test in startServer and stopped in stopServer.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Registered before any activity is built, so its callbacks see every screen created in
        // the test.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new AppStart.FrameworkLoader());
        server = AppServer.start(0, new File("target/server-test"));
        Api.HTTP_SERVER_URL = "http://" + server.getAddress() + AppServer.BASE;
    }

    @After
    public void stopServer() {
        // If AppServer.start threw, server is still null, and @After runs anyway.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashLeadsToLoginWhichRefusesAWrongCodeAndTakesTheTextedOneToTheDisclaimer() throws Exception {
        // The back click must start LoginActivity, which next() checks on the following line.
        Activity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        splash.findViewById(R.id.back).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();

        // the code arrives the way the server sends it, as a printed SMS
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer before await reads it.
        System.setOut(new PrintStream(sms, true));
        try {
            ((EditText) login.findViewById(R.id.login_phone_et)).setText("13800138000");
            login.findViewById(R.id.login_get_code_btn).performClick();
            // Fails through await's final assertion if no code is printed within its time limit.
            await(() -> sms.toString().contains("code "));
        } finally {
            // Restores the real stdout even when the wait fails.
            System.setOut(out);
        }
        // Captures the digits that follow "code ".
        Matcher code = Pattern.compile("code (\\d+)").matcher(sms.toString());
        assertTrue(code.find());

        login.findViewById(R.id.login_cb).performClick();
        ((EditText) login.findViewById(R.id.login_code_et)).setText("000000".equals(code.group(1)) ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        // A refusal shows some toast other than login_ok and leaves the login screen open.
        assertNotEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_code_et)).setText(code.group(1));
        login.findViewById(R.id.login_btn).performClick();
        // Success finishes the login screen.
        await(login::isFinishing);
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        // first login: the disclaimer, whose accept button works only once read to the end
        Intent disclaimer = next(LiabilityActivity.class);
        // The same "from" extra that AllActivitiesTest supplies for this screen.
        assertEquals(1, disclaimer.getIntExtra("from", 0));
        Activity liability = Robolectric.buildActivity(LiabilityActivity.class, disclaimer).setup().get();
        assertFalse(liability.findViewById(R.id.liability_btn).isEnabled());
        ScrollView text = liability.findViewById(R.id.liability_sv);
        // Scrolling by the content child's full height reaches the bottom, which enables the
        // button.
        text.scrollTo(0, text.getChildAt(0).getHeight());
        assertTrue(liability.findViewById(R.id.liability_btn).isEnabled());
        liability.findViewById(R.id.liability_btn).performClick();
        next(DriveNaviMainActivity.class);
        // The default false makes this pass only if the click stored true.
        assertTrue((boolean) SPUtils.get(liability, "has_read", false));
    }

    @Test
    public void homeStartsWithTheStandInsShowsClockAndWeatherOpensItsScreensAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited()); // the Application's onCreate ran to its end
        // the Application's start-up asked for InitializeService: run it as Android would
        Intent init = null;
        // Keeps the last InitializeService intent. If none was started, init stays null and the
        // service is built without an intent.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            init = started.getComponent().getClassName().equals(InitializeService.class.getName()) ? started : init;
        }
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(InitializeService.class, init).create().startCommand(0, 1);
        // The background handler's existence is taken as a sign that initialisation has run.
        await(() -> AlarmEventListener.getInstance().getmBackgroundHandler() != null);

        // Stored before the home screen is built, so it starts as logged in.
        SPUtils.put(app, "has_login", true);
        Activity home = Robolectric.buildActivity(DriveNaviMainActivity.class).setup().get();
        // Expects two digits, a colon and two digits, e.g. "09:05".
        assertTrue(((TextView) home.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // a fix from the GPS service: the weather of the nearest place
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // A newly created GpsService is handed the fix directly; the home screen's weather view
        // must change as a result.
        Robolectric.buildService(GpsService.class).create().get().onLocationChanged(fix);
        TextView weather = home.findViewById(R.id.temp);
        await(() -> weather.getText().toString().contains("°C"));

        // Parallel arrays: button i must start screens[i], which next() checks.
        int[] buttons = {R.id.drive_navi_home_adas_rl, R.id.home_history_icon_iv, R.id.home_album_icon_iv, R.id.home_set_icon_iv};
        Class<?>[] screens = {DriveAndNaviActivity.class, DriveRecordActivity.class, AlbumActivity.class, PersonCenterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            next(screens[i]);
        }
        // Only the key-down event is sent; the exit confirmation dialog is expected in response.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        Activity person = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        assertTrue(person.findViewById(R.id.pc_buy_cart_new_tag_iv).isShown()); // until the buy entry is opened
        // The version text must equal the about_us_version string formatted with the app's version
        // name.
        TextView version = (TextView) Robolectric.setupActivity(AboutUsActivity.class).findViewById(R.id.about_us_version_tv);
        assertEquals(app.getString(R.string.about_us_version, AppUtils.getVersionName(app)), version.getText().toString());
        person.findViewById(R.id.pc_login_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        next(LoginActivity.class);
        assertTrue(person.isFinishing());
        // The default true makes this pass only if logout stored false.
        assertFalse((boolean) SPUtils.get(app, "has_login", true));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next screen in
     * order. With no started activity it returns null, and this call throws.
     */
    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper while the app's request goes to the server and back. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 50 ms, about 15 s plus looper time. A condition that already holds
        // skips the loop.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the limit ran out first.
        assertTrue(done.call());
    }
}
