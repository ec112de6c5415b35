package com.qx.wz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import localserver.PopService;

/**
 * One local POP server for the tests, started before any POP client exists and pointed at by the
 * qx.pop.host and qx.pop.port settings (the library keeps its client once made).
 */
public final class TestPop {
    private static HttpServer server;
    private static File dataDir;

    public static synchronized File start() throws IOException {
        if (server == null) {
            dataDir = Files.createTempDirectory(new File("target").toPath(), "pop").toFile();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            PopService.register(server, dataDir);
            server.start();
            System.setProperty("qx.pop.host", "127.0.0.1");
            System.setProperty("qx.pop.port", String.valueOf(server.getAddress().getPort()));
        }
        return dataDir;
    }

    /**
     * Runs the main looper (where receivers run) until the condition holds, for up to 10 s.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Waits for a stored line holding every one of the given texts.
     */
    public static boolean awaitStored(String file, String... texts) throws Exception {
        final File f = new File(dataDir, file);
        return await(() -> {
            if (!f.isFile()) return false;
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                boolean all = true;
                for (String t : texts) all &= line.contains(t);
                if (all) return true;
            }
            return false;
        });
    }
}
