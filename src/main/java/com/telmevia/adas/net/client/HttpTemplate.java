/*
 * Shared request pipeline for the API clients. Each execute method builds a RequestPacket, adds a
 * timestamp header and a signature from SignatureUtils.doHmacSHA2, and runs an AsyHttpTaskRequest
 * on AsyncTask's thread pool. On response, a transport error goes straight to doError. Otherwise
 * the body is parsed as a ResponseEntity: SUCCESS_CODE goes through handlerOK or
 * handlerOKWithObject to doOK, and any other code becomes a ResponseError. GET signs the query
 * parameters parsed from the api string, while POST sends the JSON under "entity" and puts the
 * signature in the URL. An exception during response handling reaches doError with code 700.
 */
package com.telmevia.adas.net.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.net.http.AsyHttpTaskRequest;
import com.telmevia.adas.net.http.FileMultipartEntity;
import com.telmevia.adas.net.http.OnAsyTaskListener;
import com.telmevia.adas.net.http.RequestPacket;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.net.http.ResponsePacket;
import com.telmevia.adas.utils.SignatureUtils;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.adas.utils.Toolkits;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public abstract class HttpTemplate {

    public static final String TAG = "httpclient";

    /**
     * Field name for the JSON body, both as a plain POST argument and as a multipart part.
     */
    private static final String MULTIPART_JSON = "entity";

    /**
     * Every file part is sent under this same name.
     */
    private static final String FILE_NAME = "file";

    private static final String SIGN = "_sign";

    /**
     * These prefixes are the only test isJsonArray uses.
     */
    private static final String JSON_OBJECT = "{";

    private static final String JSON_ARRAY = "[";

    /**
     * <p>进行get请求</p>
     * <p>http://xxx/xxx/{0}/{1}/xxxx</p>
     */
    protected void executeGetHttp(final DefaultResponseHandle handle
            , Context context, String api) {
        final AsyHttpTaskRequest httpRequest = new AsyHttpTaskRequest(context, Api.HTTP_SERVER_URL);
        final RequestPacket reqPacket = new RequestPacket();
        // Method type 0 is used on this GET path and 1 on both POST paths.
        reqPacket.setMethodType(0);
        // A null result, meaning no query parameters, leaves the packet's default arguments in
        // place.
        Map<String, Object> param = parseParamsFormApi(api);
        if (param != null) reqPacket.arguments = param;
        // Replaces the packet's api with the path without its query, and its arguments with the
        // parameters plus _sign.
        signatureGetApi(api, reqPacket.arguments, reqPacket);
        httpRequest.setOnAsyTaskListener(new OnAsyTaskListener() {
            @Override
            public void OnPostExecute(ResponsePacket packet) {
                try {
                    Toolkits.logD(TAG, "response code : " + JSON.toJSONString(packet));
                    ResponseError httpError = packet.getError();
                    // paresDetai runs before doError so the handler receives the parsed error
                    // details.
                    if (httpError != null) {
                        httpError.paresDetai();
                        handle.doError(httpError);
                    } else {
                        String json = packet.getResponseHTML();
                        // An empty body is turned into an exception and reaches the handler as
                        // code 700.
                        if (StringUtils.isEmpty(json)) {
                            throw new Exception("response json is null or empty");
                        }
                        ResponseEntity entity = JSON.parseObject(json, ResponseEntity.class);
                        if (entity.getCode() == DetailCode.SUCCESS_CODE) {
                            // GET uses handlerOK, which also accepts array results; both POST
                            // paths use handlerOKWithObject, which rejects arrays.
                            handlerOK(handle, entity);
                        } else {
                            handlerError(handle, json);
                        }
                    }
                } catch (Exception e) {
                    Toolkits.logE(TAG, "executeGetHttp error", e);
                    handle.doError(new ResponseError(700, e.getMessage()));
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing on AsyncTask's
        // serial default executor.
        httpRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqPacket);
    }

    /**
     * <p>进行post请求</p>
     * <p>{api}?<b>_sign</b>={sign} 签名包括密钥和被签名参数</p>
     */
    protected void executePostHttp(final DefaultResponseHandle handle
            , Context context, String api, String stringEntity) throws Exception {
        final AsyHttpTaskRequest httpRequest = new AsyHttpTaskRequest(context, Api.HTTP_SERVER_URL);
        final RequestPacket reqPacket = new RequestPacket();
        reqPacket.setMethodType(1);
        if (!StringUtils.isEmpty(stringEntity)) {
            reqPacket.arguments.put(MULTIPART_JSON, stringEntity);
        }
        // The signature covers the arguments, including the JSON, and is then appended to the URL;
        // the body keeps only the arguments.
        signaturePostApi(api, reqPacket.arguments, reqPacket);
        httpRequest.setOnAsyTaskListener(new OnAsyTaskListener() {
            @Override
            public void OnPostExecute(ResponsePacket packet) {
                try {
                    Log.d(TAG, "response code : " + JSON.toJSONString(packet));
                    ResponseError httpError = packet.getError();
                    if (httpError != null) {
                        httpError.paresDetai();
                        handle.doError(httpError);
                    } else {
                        String json = packet.getResponseHTML();
                        if (StringUtils.isEmpty(json)) {
                            throw new Exception("response json is null or empty");
                        }
                        ResponseEntity entity = JSON.parseObject(json, ResponseEntity.class);
                        if (entity.getCode() == DetailCode.SUCCESS_CODE) {
                            handlerOKWithObject(handle, entity);
                        } else {
                            handlerError(handle, json);
                        }
                    }
                } catch (Exception e) {
                    // By this point reqPacket.api includes the ?_sign= query added during signing.
                    Log.e(TAG, reqPacket.api + ": executePostHttp error", e);
                    handle.doError(new ResponseError(700, e.getMessage()));
                }
            }
        });
        httpRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqPacket);
    }

    protected void executePostMultipartHttp(final DefaultResponseHandle handle
            , Context context, String api, String stringEntity, String[] filesPath) throws Exception {
        final AsyHttpTaskRequest httpRequest = new AsyHttpTaskRequest(context, Api.HTTP_SERVER_URL);
        final RequestPacket reqPacket = new RequestPacket();
        reqPacket.setMethodType(1);

        // This map is used only for signing; the request body is the multipart entity below, which
        // carries the same JSON as its "entity" part.
        Map<String, Object> param = new HashMap<>();
        if (!StringUtils.isEmpty(stringEntity)) {
            param.put(MULTIPART_JSON, stringEntity);
        }

        signaturePostApi(api, param, reqPacket);

        FileMultipartEntity multipartEntity = new FileMultipartEntity(new FileMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long transferred, long totalSize) {
                // Progress is reported only when a handler was given.
                if (handle != null) {
                    handle.doProgress(transferred, totalSize);
                }
            }
        });

        if (filesPath != null && filesPath.length > 0) {
            for (String path : filesPath) {
                FileBody fb = new FileBody(new File(path));
                multipartEntity.addPart(FILE_NAME, fb);
            }
        }
        if (!StringUtils.isEmpty(stringEntity)) {
            StringBody sb = new StringBody(stringEntity, Charset.forName("utf-8"));
            multipartEntity.addPart(MULTIPART_JSON, sb);
        }
        // Setting the total from the content length lets the progress listener report transferred
        // bytes against the full size.
        multipartEntity.setTotalSize(multipartEntity.getContentLength());
        reqPacket.setHttpEntity(multipartEntity);

        httpRequest.setOnAsyTaskListener(new OnAsyTaskListener() {
            @Override
            public void OnPostExecute(ResponsePacket packet) {
                try {
                    Log.d(TAG, "response code : " + JSON.toJSONString(packet));
                    ResponseError httpError = packet.getError();
                    if (httpError != null) {
                        httpError.paresDetai();
                        handle.doError(httpError);
                    } else {
                        String json = packet.getResponseHTML();
                        if (StringUtils.isEmpty(json)) {
                            throw new Exception("response json is null or empty");
                        }
                        ResponseEntity entity = JSON.parseObject(json, ResponseEntity.class);
                        if (entity.getCode() == DetailCode.SUCCESS_CODE) {
                            handlerOKWithObject(handle, entity);
                        } else {
                            handlerError(handle, json);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "executeGetHttp error", e);
                    handle.doError(new ResponseError(700, e.getMessage()));
                }
            }
        });
        httpRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqPacket);
    }

    /**
     * Signs the path without its query, together with the parameters, using the same millisecond
     * timestamp that goes in the header. For "user/level?id=7", the path "user/level" and {id=7}
     * are signed, and _sign is added afterwards so the signature does not cover itself.
     */
    private void signatureGetApi(String api, Map<String, Object> params, RequestPacket reqPacket) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        reqPacket.setHeader("jm-server-timestamp", timestamp);
        String path = parsePathFormApi(api);
        String sign = SignatureUtils.doHmacSHA2(path, params, "YOUR_SIGN_SECRET", timestamp);
        //添加到参数中

        if (params == null) {
            // A null map is replaced here, and because the local variable is reassigned, the
            // packet's arguments are set explicitly below.
            params = new HashMap<>();
        }
        params.put(SIGN, sign);
        reqPacket.api = path;
        reqPacket.arguments = params;
    }

    /**
     * The api string is signed unchanged and the result is appended to it, giving
     * "api?_sign=<sign>".
     */
    private void signaturePostApi(String api, Map<String, Object> params, RequestPacket reqPacket) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        reqPacket.setHeader("jm-server-timestamp", timestamp);
        String sign = SignatureUtils.doHmacSHA2(api, params, "YOUR_SIGN_SECRET", timestamp);
        //添加到api中
        reqPacket.api = api + "?" + SIGN + "=" + sign;
    }

    private void handlerError(DefaultResponseHandle handle, String respError) {
        // The whole response JSON is handed to ResponseError, which parses the details from it.
        ResponseError error = new ResponseError(respError);
        error.paresDetai();
        handle.doError(error);
    }

    /**
     * An empty result passes the whole ResponseEntity to doOK, which suits handlers typed as
     * ResponseEntity. An object result is parsed into the handler's entity class. An array result
     * throws and reaches the handler as code 700.
     */
    private void handlerOKWithObject(DefaultResponseHandle handle, ResponseEntity entity) throws Exception {
        String rs = entity.getResult();
        if (StringUtils.isEmpty(rs)) {
            handle.doOK(entity);
        } else {
            Class<?> typeClass = handle.getEntityClass();
            if (isJsonArray(rs)) {
                throw new Exception("post response json must be a object not array");
            } else {
                Object o = JSON.parseObject(rs, typeClass);
                handle.doOK(o);
            }
        }
    }

    private void handlerOK(DefaultResponseHandle handle, ResponseEntity entity) throws Exception {
        String rs = entity.getResult();
        Class<?> typeClass = handle.getEntityClass();
        // A null result is treated as an empty string, which takes the object branch.
        rs = rs == null ? "" : rs;
        if (isJsonArray(rs)) {
            // An array result goes to the List overload of doOK.
            handle.doOK(JSON.parseArray(rs, typeClass));
        } else {
            handle.doOK(JSON.parseObject(rs, typeClass));
        }
    }

    /**
     * json string to be a object or array
     */
    private boolean isJsonArray(String json) throws Exception {
        // Only the first character counts: " [1]" with a leading space is not seen as an array, so
        // it is parsed as an object.
        if (json.startsWith(JSON_OBJECT)) {
            return false;
        } else if (json.startsWith(JSON_ARRAY)) {
            return true;
        }
        return false;
    }

    private String parsePathFormApi(String api) {
        // Drops the query: "a/b?x=1" gives "a/b".
        if (api.indexOf("?") >= 0) {
            api = api.split("\\?")[0];
        }
        return api;
    }

    /**
     * Returns a map of string values, or null when there is no "?" or the single parameter has no
     * "=". Pairs with no value are skipped and values are not URL-decoded. Example: "a?x=1&y=&z=3"
     * gives {x=1, z=3}. For "a?", split yields one piece, so index 1 throws and the catch returns
     * null.
     */
    private Map<String, Object> parseParamsFormApi(String api) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (api.indexOf("?") < 0) {
                //not param in api
                params = null;
            } else {
                String param = api.split("\\?")[1];
                if (param.indexOf("&") < 0) {
                    //single param
                    if (param.indexOf("=") < 0) {
                        params = null;
                    } else {
                        String[] _split = param.split("=");
                        if (_split.length > 1) {
                            params.put(_split[0], _split[1]);
                        }
                    }

                } else {
                    //many params
                    String[] vs = param.split("&");
                    for (String v : vs) {
                        if (v.indexOf("=") >= 0) {
                            // Only the first two pieces are kept, so "k=a=b" stores k as "a".
                            String[] _split = v.split("=");
                            if (_split.length > 1) {
                                params.put(_split[0], _split[1]);
                            }
                        }
                    }
                }

            }
            return params;
        } catch (Exception e) {
            // A parse failure returns null, which executeGetHttp treats the same as having no
            // parameters.
            Log.e(TAG, " parseParamsFormApi error", e);
            return null;
        }
    }
}
