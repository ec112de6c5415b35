package com.telmevia.jmqx.eventbus;

/**
 * 更新摄像头
 */
public class UpdateCameraEvent {
}
