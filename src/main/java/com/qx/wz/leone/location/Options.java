/*
 * Immutable holder for the SDK's context and credentials, filled through the nested Builder. Each
 * builder setter stores one value and returns the builder for chaining, and build copies all five
 * values into a new Options. The context setter keeps the application context and ignores null, so
 * a null never overwrites an earlier context. No value is validated, and any field left unset
 * stays null.
 */
package com.qx.wz.leone.location;

import android.content.Context;

/**
 * SDK参数，通过Builder创建
 */
public final class Options {

    private Context context;
    private String appKey;
    private String appSecret;
    private String deviceType;
    private String deviceId;


    /**
     * Private, so Builder.build is the only way to create an instance. Each build takes a separate
     * snapshot, and later changes to the builder do not affect an Options already built.
     */
    private Options(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.deviceType = builder.deviceType;
        this.deviceId = builder.deviceId;
    }

    public final Context getContext() {
        return context;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getAppSecret() {
        return appSecret;
    }

    public final String getDeviceType() {
        return deviceType;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public static class Builder {

        public Builder context(Context context) {
            if (context != null) {
                // Keeps the process-wide application context rather than the caller's own context
                // object.
                this.context = context.getApplicationContext();
            }
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        private Context context;
        private String appKey;
        private String appSecret;
        private String deviceType;
        private String deviceId;

        public Options build() {
            return new Options(this);
        }

    }
}
