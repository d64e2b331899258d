/*
 * Turns server times into display text: second-based timestamps are multiplied into milliseconds
 * and formatted, "yyyy-MM-dd" strings are parsed and compared with today's local midnight, and
 * weekdays and round numbers are looked up in the two tables.
 */
package com.galretra.sixcompetition.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times come either as unix seconds in a string or as "yyyy-MM-dd" dates.
 */
public class DateUtils {
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * 秒级时间戳按pattern格式化，如formatTime("1546300800", "yyyy-MM-dd HH:mm")
     */
    public static String formatTime(String seconds, String pattern) {
        // Long.parseLong throws NumberFormatException on non-digits; "1546300800" becomes
        // 1546300800000 ms, shown in the default time zone.
        return formatDate(new Date(Long.parseLong(seconds) * 1000), pattern);
    }

    /**
     * 秒级时间戳格式化为"yyyy-MM-dd HH:mm"（资讯发布时间）
     */
    public static String formatTime(String seconds) {
        return formatTime(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * 秒级时间戳格式化为"yyyy-MM-dd HH:mm:ss"（竞猜记录时间）
     */
    public static String formatDate(String seconds) {
        return formatTime(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is built on every call, since SimpleDateFormat keeps parse state and is
        // not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按pattern解析日期，解析失败时为null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd"日期距今天的天数：今天0，明天1，后天2，昨天-1
     */
    public static int getDayOffset(String date) {
        // Today is cut to local midnight and the parsed date has no time part, so the difference
        // is whole days: tomorrow gives 86400000 / 86400000 = 1.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar day = Calendar.getInstance();
        day.setTime(parseDate(date, "yyyy-MM-dd"));
        // 按日历天数计算，四舍五入消除夏令时的一小时差
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000d));
    }

    /**
     * 星期几，如"星期三"
     */
    public static String getDayLabel(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // Sunday-first table.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 局数写成中文数字，如1为"一"、12为"十二"、20为"二十"
     */
    public static String formatRound(int round) {
        if (round <= 10) {
            return NUMBERS[round];
        }
        // Teens drop the leading digit. 12 gives no prefix, the ten sign, then NUMBERS[2]. 35
        // gives NUMBERS[3], the ten sign, then NUMBERS[5]. 20 stops after the ten sign.
        return (round < 20 ? "" : NUMBERS[round / 10]) + "十" + (round % 10 == 0 ? "" : NUMBERS[round % 10]);
    }
}
