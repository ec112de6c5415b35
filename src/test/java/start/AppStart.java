/*
 * Runs the app as a scripted session: start prepares the host, launches the first screen, then
 * hands each step to run and prints the state with report. Every step shares the activity stack
 * and the services map. build pushes a screen, and settle, called after launch and after each
 * step, pumps the main looper, serves the app's service starts and stops, and adds or drops
 * screens. find and top read the head of the stack, so a step acts on whatever screen settle left
 * in front.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmevia.adas.media.edit.ShadowProbedMediaExtractor;
import com.telmevia.adas.media.edit.ShadowRecordingMediaMuxer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import localserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: ./start runs this under Robolectric, the Android host. It starts the app-server
 * replacement and points the app at it, launches the Application and the launcher activity (or
 * -Dstart.activity with -Dstart.extras), then carries out the steps in -Dstart.steps (a step "-"
 * reads more, one a line, from the file -Dstart.input: the user's terminal) and prints, after each,
 * the foreground activity, its visible views, dialogs and toasts. It does the host's part too: runs
 * the services the app starts, turns the screen as the manifest asks, and gives what a phone has:
 * a mounted card with free space, media files read and written (with ffprobe and ffmpeg) and
 * SystemClock.sleep that waits (ShadowWaitingSystemClock, in robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProbedMediaExtractor.class, ShadowRecordingMediaMuxer.class})
@LazyApplication(LazyApplication.LazyLoad.ON) // made once the storage is set: its paths are read at its start
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    // Open screens, foreground first: push adds at the head, so peek is the running activity and
    // iteration goes from the top down.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // One controller per service class: created on its first start, reused for later start
    // intents, then removed and destroyed when the app stops it.
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    // Holds the toast count seen at the last report, so a toast is printed only when a new one has
    // appeared since then.
    private int toasts;
    // Holds a message from run (a tap on a disabled view), printed at the head of the next report
    // and then cleared.
    private String note = "";

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; the properties below point the app at it before
        // the application is made.
        AppServer server = AppServer.start(0, new File("target/server"));
        System.setProperty("adas.server", server.getAddress());
        System.setProperty("qx.pop.host", "127.0.0.1");
        System.setProperty("qx.pop.port", String.valueOf(server.getPort()));
        // the card: mounted, its path without '-', '_' or '.' (the gallery reads dates from whole paths), 20 GB free of 32
        File card = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the shadow's 4096-byte blocks, 8<<20 is 8,388,608 blocks, 32 GiB in all, and 5<<20
        // gives 20 GiB free and available.
        ShadowStatFs.registerStats(card, 8 << 20, 5 << 20, 5 << 20);
        // the media player knows a file's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(ReflectionHelpers.getField(source, "dataSource")), 0));
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new FrameworkLoader());
        String name = System.getProperty("start.activity", "");
        // With no start.activity the manifest's launcher intent is used; a bare name such as
        // NaviActivity becomes com.telmevia.jmqx.ui.activity.NaviActivity, while a name with a dot
        // is taken whole.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name.contains(".") ? name : "com.telmevia.jmqx.ui.activity." + name));
        // Extras are space-separated key=value tokens; tokens without '=' are skipped, and the key
        // ends at the first '=', so title=a=b gives the string a=b.
        for (String extra : System.getProperty("start.extras", "").split("\\s+")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                // Nine digits at most always fit an int, so parseInt can't overflow: id=42 becomes
                // the int 42, while a ten-digit value stays a string.
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // Installed before launch, so an exit during the first screen's creation is trapped too;
        // the previous manager is restored in finally.
        SecurityManager host = trapExit();
        try {
            launch(intent);
            report("start");
            for (String step : System.getProperty("start.steps", "").split("\\s+")) {
                if (step.equals("-")) {
                    // the user types further steps, one a line, after reading the screen (and the SMS code)
                    BufferedReader in = new BufferedReader(new FileReader(System.getProperty("start.input")));
                    for (String line; (line = in.readLine()) != null; ) {
                        step(line.trim());
                    }
                } else {
                    step(step);
                }
            }
        } catch (RuntimeException e) {
            // Only the exit signal from trapExit ends the run quietly; any other failure, such as
            // an unknown step or a missing view, is rethrown.
            if (!exited(e)) {
                throw e;
            }
            System.out.println("== the app called System.exit: it has ended");
        } finally {
            // The host's manager comes back even after a failure, so the JVM can exit normally
            // once the run is over.
            System.setSecurityManager(host);
            server.stop();
        }
    }

    private void step(String step) throws Exception {
        // Empty steps do nothing, and once the app has killed its own process the remaining steps
        // are neither run nor reported.
        if (!step.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
            run(step);
            report(step);
        }
    }

    /** The app ends itself with System.exit: the host turns that into an exception that ends the run. */
    @SuppressWarnings("removal")
    private static SecurityManager trapExit() {
        SecurityManager host = System.getSecurityManager();
        // checkPermission allows everything, so only exit is intercepted; the "exit N" message is
        // what exited looks for.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        return host;
    }

    /**
     * The support library's TintResources, made with the plain Resources constructor, loads framework
     * drawable classes through the system class loader: on a phone that holds the framework, under
     * Robolectric it doesn't (a ProgressDialog fails to inflate). The host gives it the framework's loader.
     */
    public static class FrameworkLoader implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            // Runs before onCreate, so the layout and dialogs already load through the framework's
            // loader; naming Resources.class finds the field on a subclass instance too.
            ReflectionHelpers.setField(Resources.class, activity.getResources(), "mClassLoader", Resources.class.getClassLoader());
        }

        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** A media file's length in ms, as ffprobe reads it (0 when it can't). */
    private static int duration(String path) {
        try {
            // csv=p=0 prints bare seconds, for example 6.000000, which becomes 6000 ms; the cast
            // drops fractions of a millisecond.
            java.lang.Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
            return (int) (Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) * 1000);
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    private static boolean exited(Throwable e) {
        // The exception may arrive wrapped, so the whole cause chain is searched; String.valueOf
        // keeps a null message from failing.
        for (; e != null; e = e.getCause()) {
            if (e instanceof SecurityException && String.valueOf(e.getMessage()).startsWith("exit ")) {
                return true;
            }
        }
        return false;
    }

    private void launch(Intent intent) throws Exception {
        // Settling right after the first build handles the services and screens started during
        // creation before the first report.
        build(intent);
        settle(0);
    }

    /** Builds the activity, the screen turned the way the manifest asks (landscape or portrait). */
    private void build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only a fixed landscape or portrait request changes the qualifiers, and that change stays
        // for later screens until another one asks otherwise.
        int orientation = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void run(String step) throws Exception {
        // A step reads verb:key=value; text:et_address=home gives the verb text, the key
        // et_address and the value home. click:btn has an empty value, and back has no colon,
        // where Math.min keeps the substring in range.
        String verb = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
        String arg = step.substring(Math.min(step.length(), verb.length() + 1));
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "click":
                // performClick fires the listener even on a disabled view, so this check stands in
                // for a real tap, which a disabled view ignores.
                if (find(key).isEnabled()) {
                    find(key).performClick();
                } else {
                    note = key + " is disabled: the tap does nothing\n";
                }
                break;
            case "text":
                ((EditText) find(key)).setText(value);
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) find(key);
                int n = Integer.parseInt(value);
                // The row's view, position and id come from the adapter, as a real list tap passes
                // them; item:lv_address_list_item=0 taps the first row.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                break;
            case "seek":
                if (find(key) instanceof ScrollView) {
                    find(key).scrollTo(0, Integer.parseInt(value)); // a swipe: the text scrolls to N px
                } else {
                    ((SeekBar) find(key)).setProgress(Integer.parseInt(value));
                }
                break;
            case "back":
                // the key itself, so the screens' onKeyDown sees it
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // This returns at once: settle with the given time has already handled the looper
                // and the screens, so the closing settle(0) is skipped.
                settle(Long.parseLong(arg));
                return;
            case "gps":
                // The form is gps:lat,lon,kmh; Location takes metres per second, so 36 km/h
                // becomes 10.
                String[] p = arg.split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(p[0]));
                fix.setLongitude(Double.parseDouble(p[1]));
                fix.setSpeed(Float.parseFloat(p[2]) / 3.6f);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
                shadowOf(lm).simulateLocation(fix);
                break;
            case "shot":
                View root = top().getWindow().getDecorView();
                // Bitmap sizes must be positive, so a view not yet laid out draws into a 1×1 image
                // instead of failing.
                Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                // An unknown verb throws, and start rethrows it, so a mistyped step ends the run
                // with a failure.
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(0);
    }

    /**
     * Lets ms pass (on the clock and for the app's own threads and the server), runs the main looper,
     * runs the services the app started, starts activities the app started and drops those it finished.
     */
    private void settle(long ms) throws Exception {
        // The real sleep lets background threads and the server move while the looper's clock
        // advances by the same amount; 120 ms runs as 50, 50 and 20.
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
        // One change can cause another, such as a new screen starting a service in onCreate, so
        // rounds repeat until none changes a screen, at most 20.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each started-service intent is consumed; a class already running keeps its
            // controller, so its onCreate runs once, and each start passes flags 0 and start id 1.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<?> running = services.get(type);
                if (running == null) {
                    services.put(type, running = Robolectric.buildService(type, service).create());
                }
                try {
                    running.withIntent(service).startCommand(0, 1);
                } catch (RuntimeException e) {
                    // shown, and the run goes on: what the service set up before it failed stays
                    System.out.println("service " + type.getSimpleName() + " failed: " + e);
                }
            }
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
                ServiceController<?> running = services.remove(Class.forName(service.getComponent().getClassName()));
                if (running != null) {
                    running.destroy();
                }
            }
            // Each round takes one started activity, and changed brings any further one to the
            // next round; an intent with no component is consumed and ignored.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = false;
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) {
                    // The covered screen is paused and stopped but kept, to return when the new
                    // one finishes.
                    stack.peek().pause().stop();
                }
                build(next);
                changed = true;
            }
            // finishing activities go wherever they stand; only the top one was running
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> below = it.next();
                // The head is left to the loop below, which also resumes the screen beneath it;
                // lower screens are already stopped, so they are only destroyed.
                if (below != stack.peek() && below.get().isFinishing()) {
                    it.remove();
                    below.destroy();
                    changed = true;
                }
            }
            // This repeats while each newly exposed screen is finishing too, so a chain of
            // finished screens closes in one round.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                changed = true;
            }
            // Runs the work the changes posted, such as the new screen's startup, before the next
            // round looks again.
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) {
                break;
            }
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private View find(String idName) {
        Activity activity = top();
        // An id like android:button1 drops its 8-character prefix and is looked up in the
        // framework package; plain names use the app's package.
        int id = idName.startsWith("android:") ? activity.getResources().getIdentifier(idName.substring(8), "id", "android")
                : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, since it sits above the screen; if there is none, or
        // it lacks the id, the activity is searched.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void report(String step) {
        StringBuilder out = new StringBuilder("== ").append(step).append('\n').append(note);
        note = "";
        if (ShadowProcess.wasKilled(Process.myPid())) {
            out.append("the app killed its own process: it has ended\n");
        } else if (stack.isEmpty()) {
            out.append("activity: none (the app has finished)\n");
        } else {
            out.append("activity: ").append(top().getClass().getName()).append('\n');
            views(top().getWindow().getDecorView(), out, "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
            views(dialog.getWindow().getDecorView(), out, "  ");
        }
        // Only toasts shown since the last report count, and of several only the latest text is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toasts = ShadowToast.shownToastCount();
        System.out.print(out);
    }

    private static void views(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The id's top byte is the package: 0x7f for the app's resources and 0x01 for the
        // framework. Views without such an id print nothing, but their children are still walked.
        boolean own = view.getId() > 0x7f000000, android = (view.getId() >>> 24) == 1;
        // framework ids show when they carry text or rows: a dialog's title, message, buttons (android:button1), list
        if (own || android && (view instanceof AbsListView || view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            out.append(indent).append(android ? "android:" : "").append(view.getResources().getResourceEntryName(view.getId()))
                    .append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String text = ((TextView) view).getText().toString();
                // Text over 60 characters is cut to 60, its line breaks become spaces, and an
                // ellipsis is added.
                out.append(" \"").append(text.length() > 60 ? text.substring(0, 60).replace('\n', ' ') + "…" : text).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            if (view instanceof SeekBar) {
                out.append(" progress=").append(((SeekBar) view).getProgress());
            }
            if (view instanceof WebView) {
                out.append(" url=").append(((WebView) view).getUrl());
            }
            if (view instanceof ScrollView) {
                // Shown as current/maximum, where the maximum is the child's height minus the
                // viewport, floored at 0: a 1500 px child in a 1000 px view reads scroll=0/500 at
                // the top.
                out.append(" scroll=").append(view.getScrollY()).append('/')
                        .append(Math.max(0, ((ScrollView) view).getChildAt(0).getHeight() - view.getHeight()));
            }
            if (view instanceof AbsListView) {
                out.append(" rows=").append(((AbsListView) view).getCount());
            }
            if (!view.isEnabled()) {
                out.append(" disabled");
            }
            out.append('\n');
        }
        // An adapter view's rows are summed up by rows= above instead of listed, so its children
        // are not walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), out, indent);
            }
        }
    }
}
