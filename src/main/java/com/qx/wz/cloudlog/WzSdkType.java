/*
 * SDK kind reported to the server; init uses its sole constant.
 */
package com.qx.wz.cloudlog;

public enum WzSdkType {
    ANDROID_LINUX_HIGH_ACCURACY_SDK
}
