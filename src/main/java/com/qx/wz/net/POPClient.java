/*
 * Turns annotated Java interfaces into dynamic proxies whose method calls become network requests.
 * getProxy parses each public @API method once into a definition holding the API name, protocol,
 * parameter-name-to-argument-index map, cache settings and async flag; each proxy call then builds
 * a POPMessage from that definition and the call's arguments. Every request runs on its own new
 * thread through HttpConnectRequestCallable and reports through a FeedbackCallback. The blocking
 * send wraps that path with a latch that the callback releases. The constructor works on a clone
 * of the given policy and fills signing key and app key from package data when they are absent.
 */
package com.qx.wz.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qx.wz.net.ann.API;
import com.qx.wz.net.ann.APIParameter;
import com.qx.wz.net.cache.Cache;
import com.qx.wz.net.connector.HttpConnectRequestCallable;
import com.qx.wz.net.utils.Ulog;
import com.qx.wz.utils.TypeUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class POPClient {
    /**
     * Taken from getApplicationContext in the constructor rather than stored as the caller's
     * context.
     */
    public Context context;
    /**
     * Created only by the first call to init; later calls keep that instance and ignore their
     * arguments.
     */
    public static POPClient INSTANCE;
    public static final String LOG_TAG = "POPClient";
    /**
     * A clone, so later edits to the caller's policy object do not reach this client; the clone
     * takes serverHost from WzSdkSwitcher rather than from the passed policy.
     */
    public POPClientPolicy policy;

    /**
     * User agent for every request, e.g. package com.example.app at version 2.1 gives
     * "POP_Android_SDK 1.0/com.example.app_2.1"; stays null if init fails before it is built.
     */
    private String ua;

    private String packageName;
    private String versionName;

    /**
     * Synchronized so that two threads racing here cannot both build an instance.
     */
    static synchronized public void init(Context context, POPClientPolicy policy) {
        if (INSTANCE == null) INSTANCE = new POPClient(context, policy);
    }

    public POPClient(Context context, POPClientPolicy policy) {
        this.context = context.getApplicationContext();
        this.policy = policy.clone();
        init();
    }

    /**
     * Any failure here is logged and swallowed, so ua, signingKey or appKey may stay unset; ua and
     * both key fallbacks need the PackageInfo lookup to succeed.
     */
    private void init() {
        try {

            // init cache
            Cache.setCacheDir("POPLocation");
            Cache.supportMultiProcess(context);

            //package info
            PackageInfo sysInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA);
            packageName = sysInfo.packageName;
            versionName = sysInfo.versionName;
            ua = "POP_Android_SDK 1.0/" + this.packageName + "_" + this.versionName;

            // The signing key falls back to the UTF-8 bytes of the package name only when the
            // caller's policy gave none.
            if (this.policy.signingKey == null) {
                this.policy.signingKey = sysInfo.packageName.getBytes("UTF-8");
            }
            // appKey falls back to the manifest meta-data entry com.pop.api.appKey; with no such
            // entry it stays null.
            if (this.policy.appKey == null) {
                Object value = null;
                ApplicationInfo appInfo = sysInfo.applicationInfo;
                if (appInfo.metaData != null) {
                    value = appInfo.metaData.get("com.pop.api.appKey");
                    if (value != null) this.policy.appKey = value.toString();
                }
            }

        } catch (Exception e) {
            Ulog.w(LOG_TAG, "POPClient.init Exception: " + e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when proxy creation fails, for example the
     * IllegalArgumentException Proxy raises when clacls is not an interface, so callers must check
     * the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProxy(Class<T> clacls) {
        Ulog.i(LOG_TAG, "Get Proxy Object for " + clacls.getName());
        T obj = null;
        try {
            APIProxy pop = new APIProxy(this, clacls);
            obj = (T) Proxy.newProxyInstance(clacls.getClassLoader(), new Class[]{clacls}, pop);
        } catch (IllegalArgumentException e) {
            Ulog.w(LOG_TAG, "POPClient.getProxy IllegalArgumentException: " + e.getMessage());
        } catch (Exception e) {
            Ulog.w(LOG_TAG, "POPClient.getProxy RuntimeException: " + e.getMessage());
        }

        return obj;
    }

    /**
     * Sets msg.policy to this client's policy only when the message has none, which also changes
     * the message for any later use. The returned FutureTask yields the callable's result and runs
     * on a fresh thread per call.
     */
    public <T> Future<T> asyncSend(POPMessage msg, Class<T> resultClass, FeedbackCallback<T> callback) {
        if (msg.policy == null) {
            msg.policy = policy;
        }

        HttpConnectRequestCallable<T> request = new HttpConnectRequestCallable<T>(msg, resultClass, callback, ua);
        FutureTask<T> task = new FutureTask<T>(request);
        new Thread(task).start();
        return task;
    }

    /**
     * Blocks until the callback fires or the policy timeout in milliseconds elapses; with the
     * default 60000 that is up to one minute before TimeoutException. A failure comes back wrapped
     * in ExecutionException with the elapsed time, and a cancelled request returns null because no
     * result was stored. The Future from asyncSend is not kept, so a timeout here does not cancel
     * the request thread.
     */
    @SuppressWarnings("unchecked")
    public <T> T send(POPMessage msg, final Class<T> resultClass) throws InterruptedException, ExecutionException, TimeoutException {
        final CountDownLatch latch = new CountDownLatch(1);
        final Response response = new Response();
        FeedbackCallback<T> callback = new FeedbackCallback<T>() {

            public void feedbackHeader(String name, String value) {
            }

            public void feedbackBody(T result) {
                response.result = result;
                latch.countDown();
            }

            public void failed(Throwable cause) {
                response.error = cause;
                latch.countDown();
            }

            public void cancelled() {
                latch.countDown();
            }
        };
        long stime = System.currentTimeMillis();
        asyncSend(msg, resultClass, callback);
        // asyncSend has already set msg.policy whenever it was null, so in practice the message
        // policy's timeout is used.
        long timeout = msg.policy == null ? policy.timeout : msg.policy.timeout;
        boolean success = latch.await(timeout, TimeUnit.MILLISECONDS);
        if (!success) {
            Ulog.w(LOG_TAG, "Synchronous API [" + msg.name + "] send request timeout.");
            throw new TimeoutException("send msg timeout with " + (System.currentTimeMillis() - stime) + "ms");
        }
        if (response.error != null) {
            throw new ExecutionException("cost" + (System.currentTimeMillis() - stime) + "ms", response.error);
        }
        return (T) response.result;
    }

    /**
     * Written by the request thread before countDown and read after await; the latch's ordering
     * makes these plain fields visible to the waiting thread.
     */
    public static class Response {
        Throwable error;
        Object result;
    }

    /**
     * Serves calls on one proxy; the definitions map is built once per getProxy call and looked up
     * by Method on each invocation.
     */
    private static class APIProxy implements InvocationHandler {
        private final POPClient client;
        private final Map<Method, APIMethodDefination> methodDefinations;

        public APIProxy(POPClient client, Class<?> clacls) {
            super();
            this.client = client;
            methodDefinations = AnnotationAPIParser.parseDefinations(client.policy, clacls);
        }

        /**
         * Builds a fresh POPMessage per call. Named arguments go into the body by their recorded
         * index, in the definition's declaration order, and the first POPClientPolicy argument, if
         * any, replaces the client policy for this call only.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private Object doInvoke(APIMethodDefination def, Object proxy, Method method, Object[] args) throws Exception {
            Object result = null;
            POPMessage msg = new POPMessage(client, def.api);
            if (def.paramNames != null) {
                for (Map.Entry<String, Integer> each : def.paramNames.entrySet()) {
                    msg.bodyParam(each.getKey(), args[each.getValue()]);
                }
            }
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    if (arg instanceof POPClientPolicy) {
                        msg.policy((POPClientPolicy) arg);
                        break;
                    }
                }
            }
            // Caching applies only for a positive @Cache value.
            if (def.cacheType > 0) {
                msg.cacheType = def.cacheType;
                msg.cacheKey = cacheKey(def, args);
            }
            // Protocol precedence is method or interface annotation, then per-call policy, then
            // client policy; the parser always sets def.protocol, at least to "rest", so parsed
            // definitions take the annotation value.
            msg.protocol = def.protocol != null ? def.protocol : msg.policy != null ? msg.policy.protocol : client.policy.protocol;
            Class<?> type = method.getReturnType();
            // Async methods get their FeedbackCallback from the last argument. For a Future<X>
            // return type X becomes the result class and the Future is returned; a raw Future
            // leaves the result class null. Any other return type is sent with that type as result
            // class and the proxy returns null.
            if (def.ansyInvoke) {
                Ulog.w(LOG_TAG, "Asynchronous invoke " + method.getName());
                FeedbackCallback callback = (FeedbackCallback) args[args.length - 1];
                if (Future.class.isAssignableFrom(type)) {
                    Type retType = method.getGenericReturnType();
                    Class<?> rawType = null;
                    if (retType instanceof ParameterizedType) {
                        ParameterizedType parameterizedType = (ParameterizedType) retType;
                        if (Future.class.equals(parameterizedType.getRawType())) {
                            Type[] ts = parameterizedType.getActualTypeArguments();
                            if (ts.length > 0) {
                                rawType = TypeUtil.getRawClass(ts[0]);
                            } else {
                                throw new RuntimeException("index out of arguments count");
                            }
                        }
                    }
                    result = msg.asyncSend(rawType, callback);
                } else {
                    if (void.class.equals(type)) {
                        msg.asyncSend(type, callback);
                    } else {
                        msg.asyncSend(type, callback);
                    }
                }
            } else {
                Ulog.w(LOG_TAG, "Synchronous invoke " + method.getName());
                // Blocking call; TimeoutException and ExecutionException not declared by the
                // interface method reach the caller as UndeclaredThrowableException, as Proxy
                // wraps undeclared checked exceptions.
                result = msg.send(type);
            }
            return result;
        }

        /**
         * Example: api "user.get" with flagged arguments 42 and null yields
         * "api:user.get|42|null"; arguments appear in parameter order because the parser adds
         * indices in ascending order.
         */
        private String cacheKey(APIMethodDefination def, Object[] args) {
            StringBuilder cacheKey = new StringBuilder("api:").append(def.api);
            if (def.cacheKeyParams != null) {
                for (int i : def.cacheKeyParams) {
                    cacheKey.append('|').append(args[i]);
                }
            }
            return cacheKey.toString();
        }

        /**
         * Object methods have no definition and are answered locally: equals by reference
         * identity, hashCode by identity hash, anything else such as toString as class name, "@"
         * and hex identity hash. Any other method without a definition raises InternalError.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            Ulog.w(LOG_TAG, "Start invoke " + method.getName());
            APIMethodDefination def = methodDefinations.get(method);
            if (def == null && method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) return proxy == args[0];
                if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            if (def == null) {
                Ulog.w(LOG_TAG, method.getName() + " can not be proxy");
                throw new InternalError(method.getName() + " can not be proxy");
            }
            Object o = doInvoke(def, proxy, method, args);
            return o;
        }
    }

    private static final class AnnotationAPIParser {
        public static Map<Method, APIMethodDefination> parseDefinations(POPClientPolicy runtimePolicy, Class<?> clacls) {

            String api = null;
            String protocol = "rest";
            API apiAnn = clacls.getAnnotation(API.class);
            if (apiAnn != null) {
                api = apiAnn.value();
                if (apiAnn.protocol() != null && apiAnn.protocol().length() > 0) {
                    protocol = apiAnn.protocol();
                }
            }
            Method[] methods = clacls.getDeclaredMethods();
            Map<Method, APIMethodDefination> result = new LinkedHashMap<Method, APIMethodDefination>();
            for (Method method : methods) {
                if (!Modifier.isPublic(method.getModifiers()))
                    continue;
                apiAnn = method.getAnnotation(API.class);
                if (apiAnn == null)
                    continue;
                String curApi = api;
                String curProtocol = protocol;
                if (apiAnn.value() != null && apiAnn.value().length() > 0) {
                    curApi = apiAnn.value();
                }
                if (apiAnn.protocol() != null && apiAnn.protocol().length() > 0) {
                    curProtocol = apiAnn.protocol();
                }

                APIMethodDefination ann = new APIMethodDefination();
                ann.api = curApi;
                ann.protocol = curProtocol;
                ann.method = method;
                Annotation[][] paramAnns = method.getParameterAnnotations();
                Class<?>[] paramTypes = method.getParameterTypes();
                int len = paramTypes == null ? 0 : paramTypes.length;
                com.qx.wz.net.ann.Cache cach = method.getAnnotation(com.qx.wz.net.ann.Cache.class);
                // The list exists under @Cache even when no parameter is flagged, and the key is
                // then just "api:" plus the API name.
                if (cach != null) {
                    ann.cacheType = cach.value();
                    ann.cacheKeyParams = new ArrayList<Integer>(len);
                }
                if (paramAnns != null && paramTypes != null && paramTypes.length > 0) {
                    // A mismatch skips the whole method, leaving it without a definition so calls
                    // to it throw InternalError.
                    if (paramAnns.length != len) {
                        Ulog.w(LOG_TAG, method.getName() + " paramAnnotations.length and args.length is not equale");
                        continue;
                    }
                    ann.paramNames = new LinkedHashMap<String, Integer>();
                    for (int i = 0; i < len; i++) {
                        Annotation[] arrays = paramAnns[i];
                        for (Annotation annotation : arrays) {
                            if (APIParameter.class.equals(annotation.annotationType())) {
                                APIParameter p = (APIParameter) annotation;
                                // Only the first @APIParameter on a parameter counts; a repeated
                                // name keeps the later index in the earlier position, so the
                                // earlier argument is not sent.
                                ann.paramNames.put(p.value(), i);
                                if (cach != null && p.cacheKey()) {
                                    ann.cacheKeyParams.add(i);
                                }
                                break;
                            }
                        }
                    }
                    // The async flag depends only on the last parameter type, e.g. (String,
                    // FeedbackCallback<User>) is async. Methods with no parameters get neither a
                    // paramNames map nor async handling.
                    Class<?> last = paramTypes[len - 1];
                    if (FeedbackCallback.class.isAssignableFrom(last)) {
                        ann.ansyInvoke = true;
                    }
                }
                result.put(method, ann);
            }
            return result;
        }
    }

    /**
     * One parsed proxy method: paramNames maps body keys to argument positions, cacheType 0 means
     * no caching, and the parser leaves policy null.
     */
    static class APIMethodDefination {
        String api;
        String protocol;
        boolean ansyInvoke = false;
        POPClientPolicy policy;
        Map<String, Integer> paramNames;
        Method method;
        int cacheType;
        List<Integer> cacheKeyParams;

        public String toString() {
            return " api [ name=" + api + "; method name=" + (method == null ? null : method.getName()) + " ]";
        }
    }
}
