/*
 * Concrete client that puts the given SdkService into the sdkService field it inherits from
 * SdkClientBase.
 */
package com.qx.wz.cloudlog.api;

public final class SdkClient extends SdkClientBase {
    public SdkClient(SdkService sdkService) {
        super();
        this.sdkService = sdkService;
    }
}
