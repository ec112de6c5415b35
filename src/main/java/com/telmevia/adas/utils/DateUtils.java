/*
 * Formats and parses dates with SimpleDateFormat and Calendar, using the default locale and time
 * zone. Most methods build a fresh formatter for each call. parseDate, parseTime2DateString and
 * parseDateString instead share one static formatter built from DEFAULT_DATE_STR. The relative
 * helpers compare a date with the current clock and fall back to the caller's pattern for older
 * dates. Parse failures return null or 0 instead of throwing.
 */
package com.telmevia.adas.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * These are public and not final; the shared dateFormat reads DEFAULT_DATE_STR once, at class
     * initialisation, so reassigning the field later does not change that formatter.
     */
    public static String DEFAULT_DATE_STR="yyyy-MM-dd HH:mm:ss";
    public static String DEFAULT_DAY_STR="yyyy-MM-dd";
    public static String NOMAL_DATE_STR="yyyyMMddHHmmss";

    /**
     * 默认时间格式
     */
    private static SimpleDateFormat dateFormat =new SimpleDateFormat(DEFAULT_DATE_STR);

    /**
     * 当前时间 到毫秒
     * @return String
     */
    public static String nowDay2(){
        // Yields 17 digits: the 14-digit timestamp plus three digits of milliseconds.
        return formatDateTime(new Date(), "yyyyMMddHHmmssSSS");
    }

    /**
     * 当前时间
     * 例如：20180118121212
     * @return String
     */
    public static String nowTime(){
        return formatDateTime(new Date(), "yyyyMMddHHmmss");
    }
    public static String nowTime2() {
        return formatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 当前时间
     * @return String
     */
    public static String nowTime4HHmm(){
        return formatDateTime(new Date(), "HH:mm");
    }

    /**
     * 当前日期
     * @return String
     */
    public static String nowDay(){
        return formatDateTime(new Date(), DateUtils.DEFAULT_DAY_STR);
    }

    /*
     * 日期转年份
     * @param date
     * @return
     */
    public static int getYear(Date date){
        // Five y letters pad the year to five digits, e.g. 02018, and parseInt drops the leading
        // zero, giving 2018; -1 is returned only if formatting or parsing throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyy");
        int year = -1;
        try {
            year = Integer.parseInt(dateFormat.format(date));
        } catch (Exception e) {
        }
        return year;
    }

    /*
     * 日期转月份
     * @param date
     * @return
     */
    public static int getMouth(Date date){
        // Yields 1 to 12; -1 only if formatting or parsing throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        int mouth = -1;
        try {
            mouth = Integer.parseInt(dateFormat.format(date));
        } catch (Exception e) {
        }
        return mouth;
    }

    /*
     * 日期转天
     * @param date
     * @return
     */
    public static int getDay(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        int day = -1;
        try {
            day = Integer.parseInt(dateFormat.format(date));
        } catch (Exception e) {
        }
        return day;
    }

    /**
     * 日期按format格式输出
     * @param date 日期
     * @param format 日期格式
     * @return 日期的字符串表示
     */
    public static String formatDateTime(Date date, String format) {
        // A null date yields null, not an exception.
        if (date == null) {
            return null;
        }
        SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format(date);
    }

    /**
     * 日期智能格式化显示，今天显示'今天 HH:mm'，昨天显示'昨天 HH:mm'，否则按format格式显示
     *
     * @param date 日期
     * @param format 日期格式
     * @return 时间智能显示
     */
    public static String formatSmartDateTime(Date date, String format) {
        if (date == null)
            return null;

        Date curDate = new Date();

        // 今天的时间,显示时分
        Date todayDate = parseDate(formatDateTime(curDate, "yyyy-MM-dd 00:00:00"));
        if (date.getTime() > todayDate.getTime()) {
            return formatDateTime(date, "今天 HH:mm");
        }

        // 昨天
        Date yestoDate = parseDate(formatDateTime(new Date(curDate.getTime() - 24 * 3600 * 1000), "yyyy-MM-dd 00:00:00"));
        if (date.getTime() > yestoDate.getTime()) {
            return formatDateTime(date, "昨天 HH:mm");
        }

        return formatDateTime(date, format);
    }

    /**
     * 格式化时间
     *
     * @param date 日期
     * @param format 日期格式
     * @return 时间智能描述
     */
    public static String formatSmartTime(Date date, String format) {
        if (date == null)
            return null;

        long lTime = 0;
        // 刚刚
        lTime = (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
        if (lTime <= 59) {
            if (lTime <= 9) {
                return "刚刚";
            } else {
                return lTime + "分钟前";
            }
        }

        // 几小时前
        lTime = (System.currentTimeMillis() - date.getTime()) / (3600 * 1000);
        if (lTime <= 23) {
            return lTime + "小时前";
        }

        // 昨天，前天
        if (lTime <= 47) {
            return "昨天";
        } else if (lTime <= 71) {

            return "前天";
        }

        return formatDateTime(date, format);
    }


    /**
     * 把 yyyy-MM-dd HH:mm:ss 字符串装换成date格式
     *
     * @param dateString
     * @return Date
     */
    private static Date parseDate(String dateString) {
        // Null input or an unparsable string yields null after the stack trace is printed.
        Date ret = null;
        if (dateString != null) {
            try {
                ret = dateFormat.parse(dateString.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 将mseclong时间转换成yyyy-MM-dd HH:mm:ss格式
     *
     * @param sec
     * @return
     */
    public static String parseTime2DateString(long sec) {
        // new Date(long) treats sec as milliseconds since the epoch.
        return dateFormat.format(new Date(sec));
    }

    public static String parseDateString(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 秒数转时间
     *
     * @param time
     * @return
     */
    public static String secToTime(int time) {
        // Under an hour gives mm:ss, e.g. 125 → 02:05. From an hour up gives HH:mm:ss, e.g. 3725 →
        // minute 62, hour 1, minute 2, second 3725−3600−120 = 5 → 01:02:05. Zero or negative gives
        // 00:00, and over 99 hours (360000 s or more) gives 99:59:59.
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads only 0 to 9 with a leading zero; negative values and values of 10 or more pass through
     * unchanged.
     */
    private static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 判断是否是同一天
     *
     * @param last
     * @param current
     * @return
     */
    public static boolean isSameDay(Date last, Date current) {
        // The Date getters read fields in the default time zone; both arguments must be non-null.
        boolean sameYear = last.getYear() == current.getYear();
        boolean sameMouth = last.getMonth() == current.getMonth();
        boolean sameDay = last.getDate() == current.getDate();
        return sameYear && sameMouth && sameDay;
    }

    /**
     * 毫秒转日期字符串（"M-dd HH:mm"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToMDHmDate(long milliSecond) {
        String dateString = "";
        // A single M leaves months below 10 without padding, while dd pads the day.
        SimpleDateFormat format = new SimpleDateFormat("M-dd HH:mm");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }


    /**
     * 毫秒转日期字符串（"yyyy-MM-dd"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToYMDDate(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }


    /**
     * 毫秒转日期字符串（"MM月dd日"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToMDDate(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }

    /**
     * 毫秒转日期字符串（"yyyy-MM-dd HH:mm:ss"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToDate(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }

    public static String millisecondToDate2(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }

    /**
     * 毫秒转日期字符串("HH:mm"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToHMDate(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }

    /**
     * 毫秒转日期字符串("HH:mm:ss"形式）
     *
     * @param milliSecond
     * @return
     */
    public static String millisecondToHMSDate(long milliSecond) {
        String dateString = "";
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

        Date date = new Date(milliSecond);
        dateString = format.format(date);

        return dateString;
    }

    /**
     * 日期转秒
     *
     * @param dataStr "yyyy-MM-dd HH:mm:ss"格式字符串
     * @return 秒(1970-1-1开始算)
     */
    public static long dateToSecond(String dataStr) {
        return dateToSecond(dataStr, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns whole seconds since the epoch; a ParseException yields 0, which can't be told apart
     * from the epoch itself.
     */
    public static long dateToSecond(String dataStr, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        long second = 0;
        try {
            date = dateFormat.parse(dataStr);
            if (date != null) {
                second = date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return second;
    }

    /**
     * 获取过去第几天的内容
     *
     * @param time
     * @return
     */
    public static String getPastDateWeek(int time) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so a DAY_OF_YEAR below 1 rolls back into the previous
        // year; e.g. day 3 minus 5 gives −2, which lands in late December.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each value maps to its Chinese weekday
        // label.
        int way = calendar.get(Calendar.DAY_OF_WEEK);
        String content = "";
        switch (way) {
            case 1:
                content = "周天";
                break;
            case 2:
                content = "周一";
                break;
            case 3:
                content = "周二";
                break;
            case 4:
                content = "周三";
                break;
            case 5:
                content = "周四";
                break;
            case 6:
                content = "周五";
                break;
            case 7:
                content = "周六";
                break;
        }

        return content;
    }

    /**
     * 获取过去第几天的日期
     *
     * @param past
     * @return
     */
    public static String getPastDate(int past) {
        Calendar calendar = Calendar.getInstance();
        // Uses the same lenient DAY_OF_YEAR arithmetic as getPastDateWeek, so going back across
        // January lands in the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - past);
        Date today = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String result = format.format(today);
        return result;
    }

    public static int getHour(long _currentTime) {

        // The hour, 0 to 23 in the default time zone, is read from System.currentTimeMillis().
        long _unix_time = System.currentTimeMillis();//时间戳
        Calendar _mCalendar = Calendar.getInstance();
        _mCalendar.setTimeInMillis(_unix_time);
        int _mHour = _mCalendar.get(Calendar.HOUR_OF_DAY);
        return _mHour;
    }
}
