package com.telmevia.adas.utils;

/**
 * Turns a Chinese numeral such as "八十", "一百二十" or "一百零五" into its value. Characters that
 * are not numerals (a unit such as "公里") are skipped.
 */
public class ChineseToNumberUtils {

    private static final String DIGITS = "零一二三四五六七八九";

    public static int chineseToNumber(String text) {
        int total = 0;
        int section = 0;
        int digit = 0;
        for (char c : text.toCharArray()) {
            int d = c == '两' ? 2 : DIGITS.indexOf(c);
            if (d >= 0) {
                digit = d;
            } else if (c == '十' || c == '百' || c == '千') {
                int unit = c == '十' ? 10 : c == '百' ? 100 : 1000;
                // A bare "十" at the start means ten.
                section += (digit == 0 ? 1 : digit) * unit;
                digit = 0;
            } else if (c == '万') {
                total += (section + digit) * 10000;
                section = 0;
                digit = 0;
            }
        }
        return total + section + digit;
    }
}
