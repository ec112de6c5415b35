/*
 * Groups camera preview size and rate, recording rate and bitrate, quality levels and segment
 * length as public static fields; since none is final, any code can change them for every reader.
 */
package com.telmevia.adas.bean;

/**
 *  功能描述: 摄像头与视频配置
 */

public class MediaInfo {

    //缓冲区预览视频大小
    public static int PRIVIEW_WIDTH = 1280;
    public static int PRIVIEW_HEIGHT = 720;

    //预览帧率
    public static int PRIVIEW_FRAME_RATE = 15;

    //视频帧率
    public static int VIDEO_FRAME_RATE = 15;

    //视频码率
    public static int VIDEO_BITRATE = 4 * 1000 * 1000;

    //视频质量: 高，中，低
    public static int CAM_QUALITY_HEIGH = 0;
    public static int CAM_QUALITY_MID   = 1;
    public static int CAM_QUALITY_LOW   = 2;

    //单位视频文件时长
    public static int RECORD_DURATION_MS = 5 * 60 * 1000; //5min
}
