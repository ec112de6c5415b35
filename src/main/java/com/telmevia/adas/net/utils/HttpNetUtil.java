/*
 * Entry points the app uses to reach its backend and outside HTTP services. Each backend method
 * first runs isNetWork, which reports a missing connection through the caller's
 * DefaultResponseHandle. It then builds its payload and hands it to the DefaultClient singleton,
 * which carries out the request and answers the same handle. doOutHttpRequest works on its own: it
 * sends a JSON body with HttpURLConnection on the AsyncTask thread pool and hands back either the
 * body text or the exception to an OutRequestListener on the main thread.
 */
package com.telmevia.adas.net.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.R;
import com.telmevia.adas.bean.Article;
import com.telmevia.adas.bean.LoginInfo;
import com.telmevia.adas.bean.Mobile;
import com.telmevia.adas.bean.User;
import com.telmevia.adas.net.client.DefaultClient;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.client.ResponseEntity;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class HttpNetUtil {

    /**
     * When NetworkUtil sees no connection, this calls doError on the handle with code 601 and the
     * HTTP_601 string, then returns false so the caller skips its request; the handle hears of an
     * offline device at once, before any DefaultClient call.
     */
    private static boolean isNetWork(Context context,DefaultResponseHandle callBack) {
        boolean isNetWork=true;
        if (!NetworkUtil.isNetworkConnected(context)) {
            // 网络不可用
            isNetWork=false;
            callBack.doError(new ResponseError(601, context.getString(R.string.HTTP_601)));
        }
        return isNetWork;
    }



    /**
     * 登录
     */
    public static void postLogin(Context context, DefaultResponseHandle<User> callBack, String phone, String vaildCode) {
        // The device details go into a Mobile, which is nested in a LoginInfo with the phone
        // number and code, and fastjson serializes the whole object to one JSON string for
        // DefaultClient.
        if (isNetWork(context,callBack)) {
            Mobile mobile=new Mobile();
            mobile.setMobileType(1);//Android版
            mobile.setMobileName(Build.MODEL);
            mobile.setPhoneNumber(AppUtils.getPhontNumber(context));
            mobile.setAndroidId(AppUtils.getAndroidId(context));
            mobile.setImei(AppUtils.getIMEI(context));
            mobile.setAppversion(AppUtils.getVersionName(context));

            LoginInfo loginInfo=new LoginInfo();
            loginInfo.setUserName(phone);
            loginInfo.setVaildCode(vaildCode);
            loginInfo.setMobile(mobile);
            loginInfo.setLoginChannel("QX");
            loginInfo.setLoginType(2);
            try {
                DefaultClient.getInstance().postLogin(callBack, context, JSON.toJSONString(loginInfo));
            } catch (Exception e) {
                // Only an exception thrown while starting the call lands here; it is printed and
                // the handle is not notified, so the caller gets neither a result nor an error for
                // that request.
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传轨迹
     */
    public static void postUploadTravel(Context context, DefaultResponseHandle<ResponseEntity> callBack, String info) {
        if (isNetWork(context,callBack)) {
            try {
                DefaultClient.getInstance().postUploadTravel(callBack, context, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取用户等级
     */
    public static void getUserLevel(Context context, DefaultResponseHandle<String> callBack, String userId, String userName) {
        if (isNetWork(context,callBack)) {
            try {
                DefaultClient.getInstance().getUserLevel(callBack, context, userId, userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取验证码
     */
    public static void getVaildCode(Context context, DefaultResponseHandle<String> callBack, String phone) {
        if (isNetWork(context,callBack)) {
            try {
                DefaultClient.getInstance().getVaildCode(callBack, context, phone, "login", phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  上传文章视频流
     */
    public static void postVideoArticle(Context context, DefaultResponseHandle<Article> callBack, String name, int duration, String path) {
        if (isNetWork(context,callBack)) {
            Article article = new Article();
            article.setUserName(name);
            article.setPubChannel("QX");
            article.setChannelId(0);
            article.setContent("极目启行");
            article.setPubtime(new Date());
            article.setPlayDuration(duration);
            // fileSize comes from java.io.File.length(), which yields 0 when no file exists at
            // path; the path itself is passed on to DefaultClient together with the Article.
            File file = new File(path);
            article.setFileSize(file.length());
            article.setArticleType(2);
            try {
                DefaultClient.getInstance().postArticleVideo(callBack, context, article, path, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback pair for doOutHttpRequest; exactly one of the two runs per request, on the main
     * thread, after the background work ends.
     */
    public interface OutRequestListener {
        void onResult(String result);

        void onError(Exception exception);
    }

    /**
     *  执行第三方HTTP请求，请求体为requestMap转换成的JSON
     */
    public static void doOutHttpRequest(String urlString, String requestType,Map<String, Object> requestMap, OutRequestListener listener) {
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queueing on the serial
        // default executor; doInBackground returns either the String body or the caught Exception,
        // and onPostExecute tells them apart by type.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                try {
                    // The map becomes the request body, so a map holding id=5 is sent as {"id":5};
                    // requestType is applied as given, so the caller chooses the HTTP method.
                    JSONObject json = new JSONObject(requestMap);
                    String jsonData= json.toJSONString();
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod(requestType);
                    // Reads may wait up to 10 seconds and connecting up to 3 seconds; a timeout
                    // throws, and the exception reaches onError.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(3000);
                    // The body is written with the platform default charset, and the writer is
                    // closed before the response is read.
                    OutputStreamWriter oWriter=new OutputStreamWriter(urlConnection.getOutputStream());
                    oWriter.write(jsonData);
                    oWriter.flush();
                    oWriter.close();
                    ByteArrayOutputStream out=new ByteArrayOutputStream();
                    byte[] b=new byte[4096];
                    // This reads until end of stream, and the whole body is decoded with the platform
                    // default charset. A non-2xx status makes getInputStream throw, so error
                    // responses go to onError.
                    InputStream in = urlConnection.getInputStream();
                    try {
                        for(int n; (n = in.read(b)) != -1;) {
                            out.write(b, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    String resultString=out.toString();
                    return resultString;
                } catch (Exception e) {
                    // Returning the exception as a value carries it over to the main thread, where
                    // onPostExecute passes it to onError.
                    return e;
                } finally {
                    // This runs on both paths and releases the connection whether the body was
                    // read or an exception was returned.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result instanceof String) {
                    listener.onResult((String) result);
                } else if (result instanceof Exception) {
                    listener.onError((Exception) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
