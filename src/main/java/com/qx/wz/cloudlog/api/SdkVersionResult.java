/*
 * Result subclass holding the server version and the server config string; toString prints both
 * fields, quoted.
 */
package com.qx.wz.cloudlog.api;

import com.qx.wz.net.pop.result.Result;

public final class SdkVersionResult extends Result {
    private String serverVersion;
    public String serverConfig;

    public SdkVersionResult() {
    }

    @Override
    public final String toString() {
        return "SDKVersionResult{, serverVersion='" + serverVersion + '\'' + ", serverConfig='" + this.serverConfig + '\'' + '}';
    }
}
