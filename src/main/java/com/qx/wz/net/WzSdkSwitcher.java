/*
 * Holds a shared environment selector that maps one of four config types to a gateway host and to
 * a default host, port, mountpoint and format. Each getter switches on a type and writes the
 * result into a matching field. The string getters also fall back to the release value when that
 * result is empty. The no-argument getters use the type stored by setDevelopConfigType; the int
 * overloads use their argument instead. The setters write the same fields the getters overwrite,
 * so a set value is returned only while the type matches none of the four constants.
 */
package com.qx.wz.net;

import android.text.TextUtils;

public class WzSdkSwitcher {

    /**
     * Shared instance, created lazily by getInstance; being public and non-final, it can also be
     * assigned directly.
     */
    public static WzSdkSwitcher mWzSdkSwitcher;
    /**
     * Selected environment, starting as release; any int is accepted, and a value outside 1 to 4
     * sends every getter to its default branch.
     */
    private int mConfigType = CONFIG_RELEASE;
    /**
     * serverHost and the four default_* fields hold the last value a getter resolved or a setter
     * stored; getters and setters both write them, so they are shared scratch state.
     */
    private String serverHost;
    private String default_host;
    private int default_port;
    private String default_mountpoint;
    private String default_format;
    /**
     * true picks the second host name in each of the four ternaries below, false the first.
     */
    public static boolean isOldGatway = true;
    /**
     * These hosts are fixed when the instance is built, so isOldGatway must be set before the
     * first getInstance(). Changing it later has no effect on the shared instance.
     */
    // The system property qx.pop.host (with qx.pop.port, POPClientPolicy) points the release gateway at a local server.
    private String SERVERHOST_RELEASE = System.getProperty("qx.pop.host", !isOldGatway ? "openapi.sdkvendor.example" : "api.sdkvendor.example");
    /**
     * Unlike the release host, the develop, preview and test hosts read no system property and
     * depend only on isOldGatway.
     */
    private String SERVERHOST_DEVELOP = !isOldGatway ? "openapi-dev.sdkvendor.example" : "api-dev.sdkvendor.example";
    private String SERVERHOST_PREVIEW = !isOldGatway ? "openapi-pre.sdkvendor.example" : "api-pre.sdkvendor.example";
    private String SERVERHOST_TEST = !isOldGatway ? "openapi-test.sdkvendor.example" : "api-test.sdkvendor.example";
    /**
     * Per-environment defaults used by the default_* getters; all four environments share the same
     * port, mountpoint and format, so only the host differs by type.
     */
    private String DEFAULT_HOST_RELEASE = "ntrip.sdkvendor.example";
    private int DEFAULT_PORT_RELEASE = 8002;
    private String DEFAULT_MOUNTPOINT_RELEASE = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_RELEASE = "RTCMV32";
    private String DEFAULT_HOST_DEVELOP = "dev.ntrip.sdkvendor.example";
    private int DEFAULT_PORT_DEVELOP = 8002;
    private String DEFAULT_MOUNTPOINT_DEVELOP = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_DEVELOP = "RTCMV32";
    private String DEFAULT_HOST_PREVIEW = "pre.ntrip.sdkvendor.example";
    private int DEFAULT_PORT_PREVIEW = 8002;
    private String DEFAULT_MOUNTPOINT_PREVIEW = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_PREVIEW = "RTCMV32";
    private String DEFAULT_HOST_TEST = "test.ntrip.sdkvendor.example";
    private int DEFAULT_PORT_TEST = 8002;
    private String DEFAULT_MOUNTPOINT_TEST = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_TEST = "RTCMV32";
    public boolean logSave = false;//日志保存的开关
    /**
     * Type codes 1 to 4 taken by setDevelopConfigType and the int overloads; any other number
     * falls through to the default branch of every switch.
     */
    public static final int CONFIG_RELEASE = 1;
    public static final int CONFIG_TEST = 2;
    public static final int CONFIG_PREVIEW = 3;
    public static final int CONFIG_DEVELOP = 4;

    /**
     * The first call builds the shared instance, and that is when isOldGatway and the qx.pop.host
     * property are read; later calls return the same object.
     */
    public static WzSdkSwitcher getInstance() {
        if (mWzSdkSwitcher == null) {
            mWzSdkSwitcher = new WzSdkSwitcher();
        }
        return mWzSdkSwitcher;
    }

    /**
     * 设置开发平台测试版本,{@link #CONFIG_PREVIEW},{@link #CONFIG_RELEASE}
     * {@link #CONFIG_DEVELOP},{@link #CONFIG_TEST}
     *
     * @param configType
     */
    public void setDevelopConfigType(int configType) {
        // Stored as given, with no range check; each getter resolves its value again on every
        // call, so this changes what later no-argument getters return.
        mConfigType = configType;
    }

    public int getConfigType() {
        return mConfigType;
    }

    /**
     * Resolves the gateway host for the stored type: CONFIG_TEST (2) writes and returns the test
     * host, while an unknown type such as 9 keeps whatever serverHost holds, and a null or empty
     * value there gives the release host.
     */
    public String getServerHost() {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                serverHost = SERVERHOST_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                serverHost = SERVERHOST_PREVIEW;
                break;
            case CONFIG_RELEASE:
                serverHost = SERVERHOST_RELEASE;
                break;
            case CONFIG_TEST:
                serverHost = SERVERHOST_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = SERVERHOST_RELEASE;
        }
        return serverHost;
    }

    /**
     * The parameter shadows the field, so mConfigType is left alone, but the shared serverHost is
     * still overwritten; a later getServerHost() returns that value while the stored type is
     * unknown.
     */
    public String getServerHost(int mConfigType) {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                serverHost = SERVERHOST_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                serverHost = SERVERHOST_PREVIEW;
                break;
            case CONFIG_RELEASE:
                serverHost = SERVERHOST_RELEASE;
                break;
            case CONFIG_TEST:
                serverHost = SERVERHOST_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = SERVERHOST_RELEASE;
        }
        return serverHost;
    }

    /**
     * A host stored here lasts only until the next getServerHost call with a known type replaces
     * it; under an unknown type it is returned unless empty.
     */
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    /**
     * Same lookup as getDefault_host(), but for the given type, and the result is still written
     * into the shared default_host field.
     */
    public String getDefault_host(int mConfigType) {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_host = DEFAULT_HOST_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_host = DEFAULT_HOST_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_host = DEFAULT_HOST_RELEASE;
                break;
            case CONFIG_TEST:
                default_host = DEFAULT_HOST_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(default_host)) {
            default_host = DEFAULT_HOST_RELEASE;
        }
        return default_host;
    }

    /**
     * Like the other getters, only an unknown type keeps an already stored default_host. So a host
     * from setDefault_host survives only while the type is none of the four constants.
     */
    public String getDefault_host() {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_host = DEFAULT_HOST_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_host = DEFAULT_HOST_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_host = DEFAULT_HOST_RELEASE;
                break;
            // The default label sits before CONFIG_TEST, but switch labels match by value, so type
            // 2 still reaches the test host; this branch's empty check repeats the one after the
            // switch.
            default:
                if (TextUtils.isEmpty(default_host)) {
                    default_host = DEFAULT_HOST_RELEASE;
                }
                break;
            case CONFIG_TEST:
                default_host = DEFAULT_HOST_TEST;
                break;
        }
        if (TextUtils.isEmpty(default_host)) {
            default_host = DEFAULT_HOST_RELEASE;
        }
        return default_host;
    }

    public void setDefault_host(String default_host) {
        this.default_host = default_host;
    }

    /**
     * Unlike the string getters, there is no empty fallback: an unknown type returns the stored
     * default_port, which is 0 until setDefault_port is called.
     */
    public int getDefault_port(int mConfigType) {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_port = DEFAULT_PORT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_port = DEFAULT_PORT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_port = DEFAULT_PORT_RELEASE;
                break;
            case CONFIG_TEST:
                default_port = DEFAULT_PORT_TEST;
                break;
            default:
                break;
        }
        return default_port;
    }

    /**
     * With the initial CONFIG_RELEASE type this writes and returns 8002, replacing any port set
     * earlier through setDefault_port.
     */
    public int getDefault_port() {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_port = DEFAULT_PORT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_port = DEFAULT_PORT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_port = DEFAULT_PORT_RELEASE;
                break;
            case CONFIG_TEST:
                default_port = DEFAULT_PORT_TEST;
                break;
            default:
                break;
        }
        return default_port;
    }

    public void setDefault_port(int default_port) {
        this.default_port = default_port;
    }

    /**
     * Resolves the mountpoint for the stored type; an unknown type with an empty field falls back
     * to the release mountpoint.
     */
    public String getDefault_mountpoint() {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_mountpoint = DEFAULT_MOUNTPOINT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_mountpoint = DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case CONFIG_TEST:
                default_mountpoint = DEFAULT_MOUNTPOINT_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(default_mountpoint)) {
            default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
        }
        return default_mountpoint;
    }

    public String getDefault_mountpoint(int mConfigType) {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_mountpoint = DEFAULT_MOUNTPOINT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_mountpoint = DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case CONFIG_TEST:
                default_mountpoint = DEFAULT_MOUNTPOINT_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(default_mountpoint)) {
            default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
        }
        return default_mountpoint;
    }

    public void setDefault_mountpoint(String default_mountpoint) {
        this.default_mountpoint = default_mountpoint;
    }

    /**
     * Same pattern for the format; because all four format defaults are equal, the type changes
     * the result only when it is unknown and a format was set.
     */
    public String getDefault_format() {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_format = DEFAULT_FORMAT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_format = DEFAULT_FORMAT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_format = DEFAULT_FORMAT_RELEASE;
                break;
            case CONFIG_TEST:
                default_format = DEFAULT_FORMAT_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(default_format)) {
            default_format = DEFAULT_FORMAT_RELEASE;
        }
        return default_format;
    }

    public String getDefault_format(int mConfigType) {
        switch (mConfigType) {
            case CONFIG_DEVELOP:
                default_format = DEFAULT_FORMAT_DEVELOP;
                break;
            case CONFIG_PREVIEW:
                default_format = DEFAULT_FORMAT_PREVIEW;
                break;
            case CONFIG_RELEASE:
                default_format = DEFAULT_FORMAT_RELEASE;
                break;
            case CONFIG_TEST:
                default_format = DEFAULT_FORMAT_TEST;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(default_format)) {
            default_format = DEFAULT_FORMAT_RELEASE;
        }
        return default_format;
    }

    public void setDefault_format(String default_format) {
        this.default_format = default_format;
    }


    /**
     * Reads the public logSave flag, which is false until set; the field can also be written
     * directly without setLogSave.
     */
    public boolean isLogSave() {
        return logSave;
    }

    public void setLogSave(boolean logSave) {
        this.logSave = logSave;
    }
}
