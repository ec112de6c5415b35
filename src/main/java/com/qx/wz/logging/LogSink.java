package com.qx.wz.logging;

/**
 * 日志适配器在接入的时候需要实现该接口，然后将其自行实现的sink添加到LOGGER里头去注册。
 */
public interface LogSink {

}
