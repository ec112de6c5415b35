/*
 * Formats a remaining time in seconds and a distance in metres as short labels in one unit, in
 * Chinese or, for getRestTimeEN, in English.
 */
package com.telmevia.adas.utils;

import java.text.DecimalFormat;

public class TimeDisUtil {
    public static String getRestTime(long sec) {
        String restTime;
        // Integer division drops the remainder: 3599 gives 59 minutes and 7199 gives 1 hour.
        if (sec < 60) {
            restTime = sec + "秒";
        } else if (sec < 60 * 60) {
            restTime = sec / 60 + "分钟";
        } else {
            restTime = sec / 60 / 60 + "小时";
        }
        return restTime;
    }
    public static String getRestTimeEN(long sec) {
        String restTime;
        if (sec < 60) {
            restTime = sec + "s";
        } else if (sec < 60 * 60) {
            restTime = sec / 60 + "min";
        } else {
            restTime = sec / 60 / 60 + "h";
        }
        return restTime;
    }
    public static String getRestDis(int distance) {
        String restDis;
        // Up to 1000 stays in metres; above that it shows kilometres with one decimal, so 2345
        // gives 2.3.
        if (distance <= 1000) {
            restDis = distance + "米";
        } else {
            DecimalFormat decimal = new DecimalFormat("0.0");//格式化设置
            restDis = decimal.format((float) distance / 1000f) + "公里";
        }
        return restDis;
    }
}
