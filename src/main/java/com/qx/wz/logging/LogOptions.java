package com.qx.wz.logging;

/**
 * 日志相关的配置参数。
 */
public interface LogOptions {

}
