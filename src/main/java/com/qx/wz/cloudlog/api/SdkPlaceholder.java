/*
 * Empty base class; ServerConfig extends it and adds no behaviour from it.
 */
package com.qx.wz.cloudlog.api;

public class SdkPlaceholder {
}
