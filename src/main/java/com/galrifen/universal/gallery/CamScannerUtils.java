package com.galrifen.universal.gallery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the day sections of the gallery; times are milliseconds as text.
 */
public class CamScannerUtils {

    public static boolean isSameDay(String millis1, String millis2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(Long.parseLong(millis1));
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(Long.parseLong(millis2));
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The header text of a day section, e.g. "05 Mar 2024".
     */
    public static String convertDate(String millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                .format(new Date(Long.parseLong(millis)));
    }
}
