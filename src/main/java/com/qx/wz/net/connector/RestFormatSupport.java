package com.qx.wz.net.connector;

import com.qx.wz.net.DataFormatSupport;
import com.qx.wz.net.POPMessage;
import com.qx.wz.net.pop.result.Result;
import com.qx.wz.utils.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The "rest" body codec: the message's parameters go out as one JSON object, and the reply's JSON
 * becomes the result class.
 */
public class RestFormatSupport implements DataFormatSupport {

    public RestFormatSupport() {
    }

    /**
     * A void or missing result class gives null, String the text itself.
     */
    @Override
    public Object deserialize(Class<?> clazz, byte[] bytes) throws Exception {
        if (clazz == null || clazz == void.class || clazz == Void.class) {
            return null;
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        return clazz == String.class ? text : JsonUtil.fromJson(text, clazz);
    }

    /**
     * The server's message when the body is a Result, otherwise the body text.
     */
    @Override
    public String deserializeErrorMsg(int retCode, byte[] bytes) throws Exception {
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        String message = null;
        try {
            Result<?> result = JsonUtil.fromJson(text, Result.class);
            message = result == null ? null : result.getMessage();
        } catch (RuntimeException notJson) {
            // the body is plain text
        }
        return "HTTP " + retCode + ": " + (message != null ? message : text);
    }

    @Override
    public void serialize(POPMessage popMessage, OutputStream os) throws IOException {
        Object params = popMessage.params == null ? Collections.emptyMap() : popMessage.params;
        os.write(JsonUtil.toJson(params).getBytes(StandardCharsets.UTF_8));
    }
}
