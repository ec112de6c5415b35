/*
 * Value key made of three strings, an app key, a device id and an SDK type, used as the key type
 * of the config cache map in SdkClientBase. Two keys match when all three fields match, with null
 * matching only null. equals and hashCode read the same three fields, so equal keys hash alike.
 * The fields are public and mutable, so changing one after the key is stored in a map changes its
 * hash and the entry can no longer be found.
 */
package com.qx.wz.cloudlog.api;

public final class SdkContextKey {
    public String appKey;
    public String deviceId;
    public String sdkType;

    public SdkContextKey() {
    }

    public SdkContextKey(String appKey, String deviceId, String sdkType) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.sdkType = sdkType;
    }

    /**
     * Compares the fields one at a time: each field must be null on both sides or equal by
     * String.equals. The getClass test behaves like instanceof here because the class is final.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (this.getClass() != o.getClass()) {
            return false;
        } else {
            SdkContextKey other = (SdkContextKey) o;
            if (this.appKey == null) {
                if (other.appKey != null) {
                    return false;
                }
            } else if (!this.appKey.equals(other.appKey)) {
                return false;
            }

            if (this.deviceId == null) {
                if (other.deviceId != null) {
                    return false;
                }
            } else if (!this.deviceId.equals(other.deviceId)) {
                return false;
            }

            if (this.sdkType == null) {
                if (other.sdkType != null) {
                    return false;
                }
            } else if (!this.sdkType.equals(other.sdkType)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Combines the field hashes in the usual 31-multiplier way, with null counting as 0. With only
     * appKey set to a string of hash h, the result is 31*(31*h + 0) + 0 = 961*h; with all three
     * fields null it is 0.
     */
    @Override
    public final int hashCode() {
        int result = this.appKey == null ? 0 : this.appKey.hashCode();
        result = 31 * result + (this.deviceId == null ? 0 : this.deviceId.hashCode());
        result = 31 * result + (this.sdkType == null ? 0 : this.sdkType.hashCode());
        return result;
    }
}
