package com.qx.wz.logging;

/**
 * 日志格式化接口。
 */
public interface LogFormatter {

}
