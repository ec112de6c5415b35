/*
 * Handles the server side of one initialized log session. The constructor builds the REST service
 * and reports a Track describing app, device, trace id and SDK. It then loads the server config
 * that sets the upload interval. uploadLogs sends a batch only when a service exists and a network
 * is active, and it returns true only after the request completes without an exception.
 * CloudLogManager relies on that result to decide whether to delete the stored rows. Every failure
 * is swallowed and shows up as false, a missing config or a default one.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qx.wz.cloudlog.api.SdkClient;
import com.qx.wz.cloudlog.api.SdkClientBase;
import com.qx.wz.cloudlog.api.SdkContextKey;
import com.qx.wz.cloudlog.api.SdkService;
import com.qx.wz.cloudlog.api.SdkVersionResult;
import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.beans.Track;
import com.qx.wz.cloudlog.util.Preconditions;
import com.qx.wz.net.WzSdkSwitcher;
import com.qx.wz.net.pop.PopApiServiceFactory;
import com.qx.wz.net.pop.Protocol;
import com.qx.wz.net.pop.result.ResultUtil;
import com.qx.wz.net.pop.result.ServerErrorCode;
import com.qx.wz.net.pop.result.WzException;
import com.qx.wz.utils.JsonUtil;
import com.qx.wz.utils.NetUtil;

import java.util.List;

final class UploadWorker {
    SdkService service;
    private Context context;

    ServerConfig serverConfig;

    UploadWorker(Context context, String appKey, String appSecret, long tid, String devId, String sdkType) {
        this.context = context;
        WzSdkSwitcher.getInstance().setDevelopConfigType(1);

        service = PopApiServiceFactory.getInstance(
                Protocol.REST,
                appKey,
                appSecret,
                devId,
                context
        ).getService(SdkService.class);


        Track track = new Track();
        track.setAk(appKey);
        track.setDid(devId);
        track.setTid(tid);
        // ct is the worker's construction time, separate from tid, which is the init time passed
        // in.
        track.setCt(System.currentTimeMillis());
        track.setSt(sdkType);
        track.setSv("1.0.2");
        track.setOn("android");
        track.setOv(Build.VERSION.RELEASE);

        // If the track report fails for any reason the constructor stops here and serverConfig
        // stays null. scheduleUpload then falls back to a 60 second interval.
        try {
            ResultUtil.checkApiResult(service.uploadTrack(track));
        } catch (WzException e) {
            return;
        } catch (Exception e) {
            return;
        }

        serverConfig = fetchServerConfig(appKey, devId, sdkType);
    }

    /**
     * Returns the parsed config from the process-wide cache keyed by app key, device id and SDK
     * type, fetching and caching it on a miss. Any exception inside, including one from the null
     * checks, a failed request or bad JSON, ends in a new default ServerConfig.
     */
    final private ServerConfig fetchServerConfig(final String appKey,
                                               final String deviceId, final String sdkType)
    {
        try {
            SdkClientBase client = new SdkClient(service);
            Preconditions.checkNotNull(deviceId, "deviceId");
            Preconditions.checkNotNull(appKey, "appKey");
            Preconditions.checkNotNull(sdkType, "sdkType");
            SdkContextKey key = new SdkContextKey(appKey, deviceId, sdkType);
            // 先查缓存，未命中时向服务端请求并缓存结果
            String configJson = SdkClientBase.serverConfigCache.get(key);
            if (configJson == null) {
                SdkVersionResult result = client.sdkService.getServerConfig(key.sdkType, key.appKey, key.deviceId);
                // A null result, a nonzero code or an empty config string counts as failure, so
                // nothing is cached and the next worker retries the request.
                if (result == null || result.getCode() != 0 || TextUtils.isEmpty(result.serverConfig)) {
                    throw new WzException(ServerErrorCode.FAIL_TO_GET_SERVER_CONFIG_ERROR.getCode(),
                            "Error happens to get server config.");
                }
                configJson = result.serverConfig;
                // Only a successful config string is cached. Because the cache is a static field,
                // a later worker in the same process with the same key skips the request.
                SdkClientBase.serverConfigCache.put(key, result.serverConfig);
            }
            return JsonUtil.fromJson(configJson, ServerConfig.class);
        } catch (WzException e) {
        } catch (Exception e) {
        }

        return new ServerConfig();

    }

    /**
     * An empty batch returns false without checking the network; CloudLogManager calls this only
     * with a non-empty list.
     */
    final boolean uploadLogs(List<CloudLog> uploadSet) {
        int count = uploadSet.size();

        try {
            if (count > 0) {
                // MSG_RELEASE clears service, so a batch handed in afterwards is refused.
                if (service == null) {
                    return false;
                }
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                );
                NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                // Any connected or connecting active network yields a type other than ANY, so only
                // a missing or disconnected network blocks the upload.
                NetUtil.NetworkType nwType = (
                    nwInfo != null && nwInfo.isConnectedOrConnecting()
                    ? !cm.isActiveNetworkMetered()
                    ? NetUtil.NetworkType.UNMETERED
                    : (nwInfo.isRoaming() ? NetUtil.NetworkType.CONNECTED : NetUtil.NetworkType.NOT_ROAMING)
                    : NetUtil.NetworkType.ANY
                );

                if (nwType == NetUtil.NetworkType.ANY) {
                    return false;
                }
                // An exception from the request or from checkApiResult lands in the catches and
                // yields false, which leaves the rows stored for the next cycle.
                ResultUtil.checkApiResult(service.uploadCloudLogs(uploadSet));
                return true;
            }

        } catch (WzException e) {
        } catch (Exception e) {
        }

        return false;
    }
}
