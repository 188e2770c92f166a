/*
 * Two clock helpers for the minor-play rules, both reading the device's current time in its
 * default time zone.
 */
package com.mitatec.sdk.utils;

import java.util.Calendar;

/**
 * 防沉迷相关的时间工具
 */
public class DateUtils {

    /**
     * 每日22时至次日8时为未成年人禁玩时段
     */
    public static boolean isForbidTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: hour 21 is allowed, while hours 22, 23 and 0 through 7 are forbidden.
        return hour >= 22 || hour < 8;
    }

    /**
     * 由18位身份证号第7到14位的出生日期(yyyyMMdd)算出周岁
     */
    public static int getCardAge(String cardId) {
        int year = Integer.parseInt(cardId.substring(6, 10));
        int month = Integer.parseInt(cardId.substring(10, 12));
        int day = Integer.parseInt(cardId.substring(12, 14));
        Calendar now = Calendar.getInstance();
        // The year difference drops by one until this year's birthday is reached; for example, a
        // birthday of month 5 day 20 checked on month 5 day 19 subtracts one.
        int age = now.get(Calendar.YEAR) - year;
        int monthNow = now.get(Calendar.MONTH) + 1;
        if (monthNow < month || (monthNow == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
