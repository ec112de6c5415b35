package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the location library's POP server (com.qx.wz, WzSdkSwitcher's host): the three
 * APIs it calls, as POSTs to /pop/NAME with a JSON object of parameters (HttpConnectRequestCallable).
 * - sdk.track.createTrack stores the track as one line of DATA/pop/tracks.jsonl;
 * - sdk.cloudLog.createCloudLogs stores each log as one line of DATA/pop/cloudlogs.jsonl;
 * - sdk.core.getSdkServerConfig answers DATA/pop/config.json if present, else the defaults below.
 * Replies are Result envelopes: code 0, 401 when the app key or signature header is missing,
 * 21002 when a parameter is missing.
 */
public final class PopService {
    private static final String DEFAULT_CONFIG =
            "{\"needUploadLog\":true,\"uploadLogSecond\":60,\"cloudLogUploadLevel\":2,\"userSetGGATime\":5000}";

    private PopService() {
    }

    public static void register(HttpServer server, File dataDir) {
        final File dir = new File(dataDir, "pop");
        server.createContext("/pop/sdk.track.createTrack", exchange -> answer(exchange, body -> {
            JSONObject track = body.getJSONObject("track");
            if (track == null || track.getString("ak") == null) return missing("track");
            append(new File(dir, "tracks.jsonl"), track.toJSONString());
            return ok();
        }));
        server.createContext("/pop/sdk.cloudLog.createCloudLogs", exchange -> answer(exchange, body -> {
            JSONArray logs = body.getJSONArray("cloudLogs");
            if (logs == null || logs.isEmpty()) return missing("cloudLogs");
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < logs.size(); i++) {
                Object log = logs.get(i);
                if (!(log instanceof JSONObject) || ((JSONObject) log).getString("key") == null) {
                    return missing("cloudLogs[" + i + "]");
                }
                lines.append(i == 0 ? "" : "\n").append(JSON.toJSONString(log));
            }
            append(new File(dir, "cloudlogs.jsonl"), lines.toString());
            return ok();
        }));
        server.createContext("/pop/sdk.core.getSdkServerConfig", exchange -> answer(exchange, body -> {
            for (String name : new String[]{"sdkType", "contextAppKey", "contextDeviceId"}) {
                if (body.getString(name) == null) return missing(name);
            }
            File custom = new File(dir, "config.json");
            JSONObject reply = ok();
            reply.put("serverVersion", "1.0");
            reply.put("serverConfig", custom.isFile()
                    ? new String(Files.readAllBytes(custom.toPath()), StandardCharsets.UTF_8) : DEFAULT_CONFIG);
            return reply;
        }));
    }

    private interface Api {
        JSONObject call(JSONObject body) throws IOException;
    }

    private static void answer(HttpExchange exchange, Api api) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = result(405, "POST only");
            } else if (exchange.getRequestHeaders().getFirst("X-Pop-AppKey") == null
                    || exchange.getRequestHeaders().getFirst("X-Pop-Signature") == null) {
                reply = result(401, "unsigned request");
            } else {
                JSONObject body = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                reply = api.call(body == null ? new JSONObject() : body);
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            reply = result(-500, String.valueOf(e));
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject ok() {
        return result(0, "success");
    }

    private static JSONObject missing(String name) {
        return result(21002, name + " is missing");
    }

    private static JSONObject result(int code, String message) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static synchronized void append(File file, String lines) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((lines + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
