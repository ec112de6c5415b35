/*
 * Stand-in for the app server (Api.HTTP_SERVER_URL, .../jmserver/api), which can't be had here:
 * one small HTTP server on the loopback that does the server's work for the app's own client.
 * GET /vaildcode issues a code for a phone and prints it, as the SMS would; POST /login accepts
 * only that phone's latest code and answers the user; GET /user/vip answers the unpaid level,
 * never a paid tier; POST /user/tracks and POST /articles store what they get under the data
 * folder. Every request must carry the signature HttpTemplate makes (jm-server-timestamp header
 * and _sign). The location library's POP calls are served on the same server (PopService).
 * The app is pointed at it by the system property "adas.server" (host:port).
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telmevia.adas.utils.SignatureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

    public static final String BASE = "/jmserver/api";
    private static final String SECRET = "YOUR_SIGN_SECRET";
    private static final int VAILD_CODE_NOT_EXPECT = 106;

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AtomicInteger stored = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private AppServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one), storing under dataDir. */
    public static AppServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppServer app = new AppServer(http, dataDir);
        dataDir.mkdirs();
        http.createContext(BASE, app::handle);
        PopService.register(http, dataDir);
        http.start();
        return app;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port, the value of the "adas.server" setting that points the app here. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public HttpServer getHttpServer() {
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, files);
            } else if (body.length > 0) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            if (!signed(ex, path, query, form)) {
                reply(ex, 403, "{\"code\":403,\"result\":\"bad signature\"}");
                return;
            }
            String entity = form.get("entity");
            switch (ex.getRequestMethod() + " " + path) {
                case "GET /vaildcode":
                    issueCode(ex, query.get("phone"));
                    break;
                case "POST /login":
                    login(ex, JSON.parseObject(entity));
                    break;
                case "GET /user/vip":
                    ok(ex, "{\"userLevel\":0}");
                    break;
                case "POST /user/tracks":
                    store("tracks", entity.getBytes(StandardCharsets.UTF_8), "json");
                    ok(ex, null);
                    break;
                case "POST /articles":
                    String name = store("articles", entity.getBytes(StandardCharsets.UTF_8), "json");
                    for (Map.Entry<String, byte[]> file : files.entrySet()) {
                        store("articles", file.getValue(), file.getKey());
                    }
                    ok(ex, JSON.parseObject(entity).fluentPut("id", name).toJSONString());
                    break;
                default:
                    reply(ex, 404, "{\"code\":404,\"result\":\"no such api\"}");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"code\":500,\"result\":\"" + e + "\"}");
        }
    }

    /** The same HMAC HttpTemplate makes: GET over the path and query, POST over the api and body. */
    private boolean signed(HttpExchange ex, String path, Map<String, String> query, Map<String, String> form) {
        String timestamp = ex.getRequestHeaders().getFirst("jm-server-timestamp");
        String sign = query.remove("_sign");
        if (timestamp == null || sign == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        if ("GET".equals(ex.getRequestMethod())) {
            params.putAll(query);
        } else if (form.containsKey("entity")) {
            params.put("entity", form.get("entity"));
        }
        return sign.equals(SignatureUtils.doHmacSHA2(path, params, SECRET, timestamp));
    }

    private void issueCode(HttpExchange ex, String phone) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        ok(ex, null);
    }

    private void login(HttpExchange ex, JSONObject info) throws IOException {
        String phone = info.getString("userName");
        String code = codes.get(phone);
        if (code == null || !code.equals(info.getString("vaildCode"))) {
            reply(ex, 200, "{\"code\":" + VAILD_CODE_NOT_EXPECT + ",\"result\":\"验证码不正确\"}");
            return;
        }
        codes.remove(phone);
        JSONObject user = new JSONObject();
        user.put("userName", phone);
        user.put("userLevel", 0);
        ok(ex, user.toJSONString());
    }

    private String store(String folder, byte[] data, String suffix) {
        File dir = new File(dataDir, folder);
        dir.mkdirs();
        String name = stored.incrementAndGet() + "-" + suffix;
        try {
            Files.write(new File(dir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    private void ok(HttpExchange ex, String result) throws IOException {
        JSONObject envelope = new JSONObject();
        envelope.put("code", 0);
        envelope.put("result", result);
        reply(ex, 200, envelope.toJSONString());
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Splits a multipart body: text parts into form, parts with a filename into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "target/server");
        AppServer app = start(port, dir);
        System.out.println("app server on " + app.getAddress() + ", data in " + dir);
    }
}
