/*
 * Formats byte counts as short display text.
 */
package com.galrifen.universal.gallery;

import java.util.Locale;

public class AppUtils {

    /**
     * A byte count as readable text: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // GB is the largest unit, so bigger sizes stay in GB: 2 TB gives 2048.0 GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot in every locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
