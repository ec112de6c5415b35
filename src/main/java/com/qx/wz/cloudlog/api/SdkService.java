/*
 * Remote API contract: each method is bound to a named server operation through @API, and each
 * argument goes out under its @APIParameter name. Two calls upload a Track or a list of CloudLog
 * items. The third fetches a server config for an SDK type and a context app key and device id.
 */
package com.qx.wz.cloudlog.api;

import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.beans.Track;
import com.qx.wz.net.ann.API;
import com.qx.wz.net.ann.APIParameter;
import com.qx.wz.net.pop.result.Result;

import java.util.List;

public interface SdkService {
    @API("sdk.track.createTrack")
    Result uploadTrack(@APIParameter("track") Track track);

    @API("sdk.cloudLog.createCloudLogs")
    Result uploadCloudLogs(@APIParameter("cloudLogs") List<CloudLog> cloudLogs);

    @API("sdk.core.getSdkServerConfig")
    SdkVersionResult getServerConfig(@APIParameter("sdkType") String sdkType,
                                    @APIParameter("contextAppKey") String contextAppKey,
                                    @APIParameter("contextDeviceId") String contextDeviceId);
}
