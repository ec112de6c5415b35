/*
 * Stand-in for the app server (Api.HTTP_SERVER_URL, .../jmserver/api), which can't be had here:
 * one small HTTP server on the loopback that does the server's work for the app's own client.
 * GET /vaildcode issues a code for a phone and prints it, as the SMS would (kept in DATA/codes.json
 * until used, across restarts); POST /login accepts only that phone's latest code and answers the
 * user; GET /user/vip answers the unpaid level, never a paid tier; POST /user/tracks stores the trip as DATA/tracks/N.json and POST /articles
 * the article (with its id and shareUrl, as answered) as DATA/articles/N.json and each file part
 * as DATA/articles/N-FILENAME. Every request must carry the signature HttpTemplate makes
 * (jm-server-timestamp header and _sign). Answers are the envelope {code, result}: code 0 and the
 * result's JSON text; 106 for a wrong code, 109 for no phone (HTTP 200); 403 for a bad signature,
 * 400 for a POST without entity, 404 for another api, 500 for a fault (same HTTP status).
 * The location library's POP calls are served on the same server (PopService).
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
    private static final int SMS_FAIL = 109;
    private static final String CODES = "codes.json";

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
        File saved = new File(dataDir, CODES);
        if (saved.isFile()) {
            JSON.parseObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8))
                    .forEach((phone, code) -> app.codes.put(phone, String.valueOf(code)));
        }
        for (String folder : new String[]{"tracks", "articles"}) {
            String[] names = new File(dataDir, folder).list();
            for (String name : names == null ? new String[0] : names) {
                app.stored.accumulateAndGet(Integer.parseInt(name.split("[.-]")[0]), Math::max);
            }
        }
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
                parseMultipart(body, attribute(contentType, "boundary"), form, files);
            } else if (body.length > 0) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            if (!signed(ex, path, query, form)) {
                answer(ex, 403, 403, "bad signature");
                return;
            }
            String entity = form.get("entity");
            String api = ex.getRequestMethod() + " " + path;
            if (api.startsWith("POST ") && entity == null) {
                answer(ex, 400, 400, "no entity");
                return;
            }
            switch (api) {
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
                    store("tracks", stored.incrementAndGet() + ".json", entity.getBytes(StandardCharsets.UTF_8));
                    ok(ex, null);
                    break;
                case "POST /articles":
                    String id = String.valueOf(stored.incrementAndGet());
                    for (Map.Entry<String, byte[]> file : files.entrySet()) {
                        store("articles", id + "-" + file.getKey(), file.getValue());
                    }
                    JSONObject article = JSON.parseObject(entity).fluentPut("id", id)
                            .fluentPut("shareUrl", "http://" + getAddress() + "/jmserver/web/article/" + id);
                    store("articles", id + ".json", article.toJSONString().getBytes(StandardCharsets.UTF_8));
                    ok(ex, article.toJSONString());
                    break;
                default:
                    answer(ex, 404, 404, "no such api");
            }
        } catch (RuntimeException e) {
            answer(ex, 500, 500, e.toString());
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
        if (phone == null || phone.isEmpty()) {
            answer(ex, 200, SMS_FAIL, "no phone");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        saveCodes();
        System.out.println("SMS to " + phone + ": code " + code);
        ok(ex, null);
    }

    private void login(HttpExchange ex, JSONObject info) throws IOException {
        String phone = info.getString("userName");
        String code = codes.get(phone);
        if (code == null || !code.equals(info.getString("vaildCode"))) {
            answer(ex, 200, VAILD_CODE_NOT_EXPECT, "验证码不正确");
            return;
        }
        codes.remove(phone);
        saveCodes();
        JSONObject user = new JSONObject();
        user.put("userName", phone);
        user.put("userLevel", 0);
        ok(ex, user.toJSONString());
    }

    /** The code last sent to the phone by SMS (printed as well), or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Codes outlive a restart (as on the real server), so a later ./start can log in with one. */
    private void saveCodes() {
        store(".", CODES, JSON.toJSONString(codes).getBytes(StandardCharsets.UTF_8));
    }

    private void store(String folder, String name, byte[] data) {
        File dir = new File(dataDir, folder);
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void ok(HttpExchange ex, String result) throws IOException {
        answer(ex, 200, 0, result);
    }

    /** Answers the envelope {code, result} with the HTTP status (code 0 is success). */
    private static void answer(HttpExchange ex, int status, int code, String result) throws IOException {
        JSONObject envelope = new JSONObject();
        envelope.put("code", code);
        envelope.put("result", result);
        reply(ex, status, envelope.toJSONString());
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

    /** The value of key="value" (or key=value) in a header such as Content-Disposition. */
    private static String attribute(String headers, String key) {
        for (String param : headers.split("[;\r\n]")) {
            String p = param.trim();
            if (p.startsWith(key + "=")) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") ? value.substring(1, value.indexOf('"', 1)) : value;
            }
        }
        return null;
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
