/*
 * Turns byte counts into text with 1024-based units, and formats today's date as yyyy-MM-dd.
 */
package com.privera.assistant.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes as text, such as "1.5MB".
     */
    public static String format(long size) {
        List<String> parts = formatSize(size);
        return parts.get(0) + parts.get(1);
    }

    /**
     * The number and the unit as two strings, such as "1.5" and "MB".
     */
    public static List<String> formatSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 1572864 bytes becomes 1536 KB and then 1.5 MB; anything larger than that stays in TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern keeps at most one decimal and drops a trailing zero, so 2.0 shows as "2".
        // The decimal separator follows the default locale.
        return Arrays.asList(new DecimalFormat("0.#").format(value), UNITS[unit]);
    }

    public static String getDate() {
        // Locale.US keeps the digits ASCII. The date uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
