/*
 * Formats and parses dates through shared SimpleDateFormat patterns and builds Chinese
 * relative-time, month and weekday labels. getCreateStr chooses between a relative label and an
 * absolute date in the caller's pattern.
 */
package com.seltanor.happysignature.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static SimpleDateFormat YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat MD_HM = new SimpleDateFormat("MM-dd HH:mm");
    public static SimpleDateFormat YMD_HM= new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat MS= new SimpleDateFormat("mm:ss");
    public static SimpleDateFormat YMD= new SimpleDateFormat("yyyy-MM-dd");

    /**
     * DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds and throws
     * IllegalArgumentException for any other type.
     */
    public static String getStr(Object obj) {
        return YMD_HMS.format(obj);
    }

    public static String getStrYMD_HM(Object obj) {
        return YMD_HM.format(obj);
    }

    public static String getMS(Date date) {
        return MS.format(date);
    }
    /**
     * Expects the yyyy-MM-dd HH:mm:ss pattern. On a ParseException it prints the trace and returns
     * the current time, so a bad string looks like now to the caller.
     */
    public static Date getDate(String dateStr) {
        try {
            return YMD_HMS.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Worked through now minus date: 90 s gives minute 1 and "just now", and 150 s gives "2
     * minutes ago". Minutes 60 to 1499 give 1 to 24 hours, because of integer division and the <=
     * 24 test. At 1500 minutes, hour 25, the result falls back to sdf. A future date gives a
     * negative minute and also "just now".
     */
    public static String getCreateStr(long now,Date date,SimpleDateFormat sdf) {
        try {
            int mi = 60 * 1000;
            long difference = now - date.getTime();
            long minute = difference / mi;
            if (minute < 60) {
                if (minute < 2) {
                    return "刚刚";
                } else return minute + "分钟前";
            }
            long hour = minute / 60;
            if (hour <= 24) {
                return hour + "小时前";
            } else {
                return sdf.format(date);
            }
        } catch (Exception e) {
            return sdf.format(date);
        }
    }

    public static String getStrYMD(Object obj) {
        return YMD.format(obj);
    }

    /**
     * Maps 1 to 12 onto month names and returns an empty string for any other value.
     */
    public static String getMonth(int month) {
        switch (month){
            case 1:return "一月";
            case 2:return "二月";
            case 3:return "三月";
            case 4:return "四月";
            case 5:return "五月";
            case 6:return "六月";
            case 7:return "七月";
            case 8:return "八月";
            case 9:return "九月";
            case 10:return "十月";
            case 11:return "十一月";
            case 12:return "十二月";
        }
        return "";
    }

    /**
     * The numbering follows Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Values
     * outside 1 to 7 give an empty string.
     */
    public static String getWeek(int week) {
        switch (week){
            case 1:return "周日";
            case 2:return "周一";
            case 3:return "周二";
            case 4:return "周三";
            case 5:return "周四";
            case 6:return "周五";
            case 7:return "周六";
        }
        return "";
    }
}
