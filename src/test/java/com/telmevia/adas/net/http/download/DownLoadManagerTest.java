/*
 * Serves a 250 KiB array from a local HTTP server and checks that DownLoadManager saves it byte
 * for byte to the requested path. Robolectric only records started services, so the test takes the
 * intent that addTask started and runs DownloadService with it itself. It then waits for the
 * listener's complete callback.
 */
package com.telmevia.adas.net.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qx.wz.TestPop;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

    @Test
    public void fileServedOnLoopbackIsFetchedToTheLocalPath() throws Exception {
        byte[] bytes = new byte[250 * 1024];
        // A non-zero marker, so a zero-filled file of the right length does not pass.
        bytes[4321] = 9;
        // Port 0 takes a free port on loopback.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/clip.mp4", ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File local = new File(app.getCacheDir(), "down/clip.mp4");
            // Holds either "taskId file" or the exception, so a download error shows up in the
            // assertEquals failure.
            AtomicReference<Object> done = new AtomicReference<>();
            String id = new DownLoadManager(app, new DownLoadManager.ManagerListener() {
                public void progress(String taskId, long progress, long total) {
                }

                public void complete(String taskId, File file) {
                    done.set(taskId + " " + file);
                }

                public void error(String taskId, Exception e) {
                    done.set(e);
                }
            }).addTask("http://127.0.0.1:" + http.getAddress().getPort() + "/clip.mp4", local.getPath());

            // The system's part: the started service (the manifest's DownloadService) runs the intent.
            List<Intent> all = shadowOf(app).getAllStartedServices();
            // The most recently started service is the one addTask started.
            Intent started = all.get(all.size() - 1);
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            // Runs the intent with flags 0 and start id 1.
            Robolectric.buildIntentService(DownloadService.class, started).create().startCommand(0, 1);

            // TestPop.await gives false if done is still empty when it gives up, and the test then
            // fails here.
            assertTrue(TestPop.await(() -> done.get() != null));
            // The listener must report the same id that addTask returned, together with the local
            // path.
            assertEquals(id + " " + local, done.get());
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        } finally {
            // Runs in finally, so the port is released even when an assertion fails.
            http.stop(0);
        }
    }
}
