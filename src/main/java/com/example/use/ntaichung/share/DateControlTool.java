/*
 * Converts dates between Gregorian yyyy/MM/dd text and ROC text, whose year is 1911 less, and maps
 * the text "null" to an empty string; both conversions return null when parsing fails.
 */
package com.example.use.ntaichung.share;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 文字、日期 控制工具
 */
public class DateControlTool {

    /**
     * 將日期格式 yyyy/MM/dd 轉換為民國年
     */
    public static String convertROCDate(String date) {
        SimpleDateFormat before = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat after = new SimpleDateFormat("/MM/dd");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(before.parse(date));
            // Only the year shifts; month and day come from the second pattern: "2024/01/05" gives
            // "113/01/05".
            calendar.add(Calendar.YEAR, -1911);

            return Integer.toString(calendar.get(Calendar.YEAR)) + after.format(calendar.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 將日期格式 yyy/MM/dd 轉換為西元年
     */
    public static String convertCEDate(String date) {
        String[] dateStrArr = date.split("/");

        try {
            // The leading year is replaced and the rest kept: "113/01/05" gives "2024/01/05".
            return String.valueOf(Integer.valueOf(dateStrArr[0]) + 1911) + date.subSequence(dateStrArr[0].length(), date.length());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  字串轉換：將 null 字串轉換為空字串
     */
    public static String nullToEmpty(String str) {
        try {
            // "null" in any letter case gives ""; a null argument throws inside the try and is
            // returned unchanged as null.
            if ("null".equals(str.toLowerCase()))
                return "";
        }catch (Exception e) {}

        return str;
    }
}
