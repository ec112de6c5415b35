/*
 * Runs one HTTP exchange per call. The codec is chosen by msg.protocol, and the body is buffered
 * in memory so it can be signed before any byte is sent. Then come the headers, the write, the
 * read and the decoding. Every exception, and every non-200 reply turned into an IOException, ends
 * up in one error value. The callback outcome is chosen only after the try, so the thread's
 * interrupt state decides before success or failure. The return value is the decoded result, or
 * null on any failure.
 */
package com.qx.wz.net.connector;

import com.qx.wz.net.DataFormatSupport;
import com.qx.wz.net.FeedbackCallback;
import com.qx.wz.net.POPClientPolicy;
import com.qx.wz.net.POPMessage;
import com.qx.wz.net.utils.Ulog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The POP transport: POSTs the message's parameters to /pop/NAME on the policy's host and port
 * (sslPort over https when useSSL), signed as POPClient set up, and answers the callback exactly
 * once: feedbackBody on HTTP 200, failed on any other status or error, cancelled when interrupted.
 */
public class HttpConnectRequestCallable<T> implements Callable<T> {
    private static final String TAG = "HttpConnectRequest";

    private final POPMessage msg;
    private final Class<T> resultClass;
    private final FeedbackCallback<T> callback;
    private final String userAgent;

    public HttpConnectRequestCallable(POPMessage msg, Class<T> resultClass, FeedbackCallback<T> callback, String userAgent) {
        this.msg = msg;
        this.resultClass = resultClass;
        this.callback = callback;
        this.userAgent = userAgent;
    }

    /**
     * The cast of deserialize's Object to T relies on the codec returning an instance of
     * resultClass.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T call() {
        T result = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        try {
            // A per-message policy overrides the client's shared one.
            POPClientPolicy policy = msg.policy != null ? msg.policy : msg.client.policy;
            DataFormatSupport format = POPClientPolicy.PROTOCOL_STRING.equals(msg.protocol)
                    ? new StringFormatSupport() : new RestFormatSupport();
            // The whole body must exist before sending because the signature covers it.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            format.serialize(msg, body);

            URL url = new URL(policy.useSSL ? "https" : "http", policy.serverHost,
                    policy.useSSL ? policy.sslPort : policy.port, "/pop/" + msg.name);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(policy.connTimeout);
            conn.setReadTimeout(policy.readTimeout);
            conn.setRequestMethod(policy.method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + policy.contentCharset);
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            if (msg.headers != null) {
                for (Map.Entry<String, String> h : msg.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (policy.appKey != null) conn.setRequestProperty("X-Pop-AppKey", policy.appKey);
            if (policy.deviceId != null) conn.setRequestProperty("X-Pop-DeviceId", policy.deviceId);
            // One timestamp feeds both the header and the signature, so the server can recompute
            // the same HMAC.
            String timestamp = String.valueOf(System.currentTimeMillis());
            // A signed request carries the timestamp even when requestSendTimestamp is off.
            if (policy.requestSendTimestamp || policy.useSignture) {
                conn.setRequestProperty("X-Pop-Timestamp", timestamp);
            }
            if (policy.useSignture) {
                conn.setRequestProperty("X-Pop-Signature", sign(policy, timestamp, body.toByteArray()));
            }
            OutputStream os = conn.getOutputStream();
            body.writeTo(os);
            os.close();

            int code = conn.getResponseCode();
            // Statuses below 400 read the normal stream; 4xx and 5xx bodies come from the error
            // stream, which may be null and then reads as empty.
            byte[] reply = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (callback != null) {
                // Headers reach the callback before the body is decoded, one value each; the
                // status-line entry has a null key and is skipped.
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        callback.feedbackHeader(h.getKey(), h.getValue().get(0));
                    }
                }
            }
            // The catch disconnects too, so the connection is released on both paths.
            conn.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                // Only exactly 200 decodes as success; other 2xx and 3xx codes become errors
                // carrying the codec's message.
                result = (T) format.deserialize(resultClass, reply);
            } else {
                error = new IOException(format.deserializeErrorMsg(code, reply));
            }
        } catch (Throwable t) {
            Ulog.w(TAG, msg.name + " failed: " + t);
            if (conn != null) conn.disconnect();
            error = t;
        }
        if (callback != null) {
            // Checked first, so an interrupted thread reports cancelled even when the request
            // itself finished.
            if (Thread.currentThread().isInterrupted()) {
                callback.cancelled();
            } else if (error != null) {
                callback.failed(error);
            } else {
                callback.feedbackBody(result);
            }
        }
        return result;
    }

    /**
     * Hex HMAC-SHA256, keyed with the signing key followed by the app secret, over the API name,
     * app key, device id, timestamp and body.
     */
    private String sign(POPClientPolicy policy, String timestamp, byte[] body) throws Exception {
        // The key bytes are the raw signing key followed by the UTF-8 app secret.
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        if (policy.signingKey != null) key.write(policy.signingKey);
        if (policy.appSecret != null) key.write(policy.appSecret.getBytes("UTF-8"));
        // SecretKeySpec rejects an empty key array, so a one-byte key stands in when neither part
        // is set.
        if (key.size() == 0) key.write(0);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA256"));
        // Example: name x, app key k, device id d, timestamp 1 gives "x\nk\nd\n1\n"; a null key or
        // id appears as the text null, and doFinal adds the body last.
        String head = msg.name + "\n" + policy.appKey + "\n" + policy.deviceId + "\n" + timestamp + "\n";
        mac.update(head.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte turn the 32-byte HMAC into 64 characters.
        for (byte b : mac.doFinal(body)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Reads a stream to its end into a byte array and closes it; a null stream gives an empty
     * array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
