package com.telmevia.adas.net;

import static org.junit.Assert.assertTrue;

import com.qx.wz.TestPop;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.net.http.ResponseError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import localserver.AppServer;

/**
 * The app-server replacement for the tests: started once on 127.0.0.1 at a free port, with
 * "adas.server" set before Api loads. Api reads that setting once per sandbox, so when an earlier
 * test in the sandbox loaded Api first, its server url is pointed here as well.
 */
public final class TestServer {
    private static AppServer server;

    public static synchronized AppServer start() throws IOException {
        if (server == null) {
            server = AppServer.start(0, Files.createTempDirectory(new File("target").toPath(), "appserver").toFile());
            System.setProperty("adas.server", server.getAddress());
        }
        String url = "http://" + server.getAddress() + AppServer.BASE;
        if (!url.equals(Api.HTTP_SERVER_URL)) {
            Api.HTTP_SERVER_URL = url;
        }
        return server;
    }

    /** Collects the one answer a handle gets: the entity, or the error. */
    public static class Answer<T> extends DefaultResponseHandle<T> {
        public final AtomicReference<Object> got = new AtomicReference<>();

        @Override
        public void doOK(T entity) {
            got.set(entity == null ? "ok" : entity);
        }

        @Override
        public void doError(ResponseError error) {
            got.set(error);
        }

        public Object await() throws Exception {
            assertTrue("no answer", TestPop.await(() -> got.get() != null));
            return got.get();
        }
    }
}
