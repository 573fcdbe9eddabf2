/*
 * Static text helpers that do not throw on bad text: the parsers return the given default or null,
 * or skip the bad part. Many members are aliases that forward to one method (equals, parseInt,
 * parseIntList, formatTime, formatFileSize), so changing that method changes every alias. The
 * array parsers can convert dp through ScreenUtils. Lists are split on commas, and each part is
 * trimmed.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe text helpers: empty and equality checks, number and list parsing with fallbacks,
 * and short display formats for times and sizes. Lists are stored comma-joined ("1,3,5").
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        // Taking a CharSequence lets Editable and spanned text be checked without calling
        // toString.
        return text == null || text.length() == 0;
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(String text) {
        // trim removes only characters up to U+0020, so text made only of non-breaking spaces is
        // not blank.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(Uri uri) {
        return uri == null || isEmpty(uri.toString());
    }

    /**
     * Two nulls are equal; null and a text never are.
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean isSame(String a, String b) {
        return equals(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Safe for a null b as well, because String.equalsIgnoreCase returns false for a null
        // argument.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(List<String> list, String text) {
        // A null list is treated as containing nothing.
        return list != null && list.contains(text);
    }

    /**
     * Digits only, at least one.
     */
    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Passing this check does not mean the value fits an int: "99999999999" is numeric,
            // yet parseInt returns its default for it.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        // Only the first character is upper-cased, using the device locale; the rest is kept, so
        // "hELLO" becomes "HELLO".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * The string of resId, or "" when there is no context or no such string.
     */
    public static String getString(Context context, int resId) {
        if (context == null) {
            return "";
        }
        try {
            // An unknown ID throws Resources.NotFoundException, which turns into "" here.
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStringRes(Context context, int resId) {
        return getString(context, resId);
    }

    public static String format(String pattern, Object... args) {
        // Uses the device locale, so digits and decimal marks follow the user's settings; "%.1f"
        // of 1.5 may give "1,5".
        return String.format(Locale.getDefault(), pattern, args);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse. Values outside the int range, "" and "4.2" all throw and
            // give the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static int toIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", which pass through
            // unchanged.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A day count; anything that is not a positive whole number gives defaultDays.
     */
    public static int parseValidDays(String text, int defaultDays) {
        int days = parseInt(text, defaultDays);
        // "0" and "-3" parse, but they are not positive, so they give defaultDays just as "abc"
        // does.
        return days > 0 ? days : defaultDays;
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" (or a colour name Color knows); anything else gives defaultColor.
     */
    public static Integer parseColor(String text, Integer defaultColor) {
        if (isBlank(text)) {
            return defaultColor;
        }
        try {
            // Unknown text, such as "#12345" with five digits, throws IllegalArgumentException and
            // gives the default.
            return Color.parseColor(text.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static int parseColor(String text, int defaultColor) {
        // The cast selects the Integer overload, so null marks a failure and the int default is
        // applied here; without the cast the call would recurse into this method.
        Integer color = parseColor(text, (Integer) null);
        return color != null ? color : defaultColor;
    }

    /**
     * Parses every part; with dpToPx set the values are taken as dp and turned into pixels. Null
     * when a part is not a number.
     */
    public static int[] parseIntArray(String[] parts, boolean dpToPx) {
        if (parts == null) {
            return null;
        }
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                float value = Float.parseFloat(parts[i].trim());
                // Each part is parsed as a float first, so "1.5" is accepted. Without conversion
                // the value is truncated toward zero (1.5 gives 1); with conversion the pixel
                // value is rounded. Parts must not be null, because only NumberFormatException is
                // caught.
                values[i] = dpToPx ? Math.round(ScreenUtils.dpToPx(value)) : (int) value;
            }
        } catch (NumberFormatException e) {
            // One bad part rejects the whole array rather than leaving a zero in its place.
            return null;
        }
        return values;
    }

    public static float[] parseFloatArray(String[] parts, boolean dpToPx) {
        if (parts == null) {
            return null;
        }
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                float value = Float.parseFloat(parts[i].trim());
                values[i] = dpToPx ? ScreenUtils.dpToPx(value) : value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /**
     * "1,2,3" as numbers; parts that are not numbers are skipped. Empty input gives an empty list.
     */
    public static List<Integer> parseIntList(String text) {
        List<Integer> list = new ArrayList<>();
        if (isBlank(text)) {
            return list;
        }
        // For example, "1, x,3" gives [1, 3]; empty parts from ",," are skipped in the same way.
        for (String part : text.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public static List<Integer> splitList(String text) {
        return parseIntList(text);
    }

    public static List<Long> parseLongList(String text) {
        List<Long> list = new ArrayList<>();
        if (isBlank(text)) {
            return list;
        }
        for (String part : text.split(",")) {
            try {
                list.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public static String joinList(List<Integer> list) {
        if (list == null) {
            return "";
        }
        // The reverse of parseIntList: [1, 3, 5] becomes "1,3,5", and an empty list becomes "".
        return TextUtils.join(",", list);
    }

    /**
     * "width x height" (also "width:height", "width*height" or "width,height"); null when it does
     * not parse.
     */
    public static SizeF parseSizeF(String text) {
        if (isBlank(text)) {
            return null;
        }
        // Any one of the separator characters splits the text, so "16x9" and "16:9" both give 16
        // by 9, while "1x2x3" has three parts and gives null.
        String[] parts = text.trim().split("[xX:*,]");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new SizeF(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Size parseSize(String text) {
        SizeF sizeF = parseSizeF(text);
        if (sizeF == null) {
            return null;
        }
        // The cast truncates, so "2.9x3.1" becomes 2 by 3.
        return new Size((int) sizeF.getWidth(), (int) sizeF.getHeight());
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        // Negative input is clamped to zero. For example, 3,725,000 ms is 3725 s, which is 1 h, 2
        // min and 5 s, giving "1:02:05"; 65,000 ms gives "01:05".
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * Bytes as "512 B", "1.5 KB", "2.3 MB" or "1.1 GB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024L) {
            // Negative sizes are shown as "0 B".
            return Math.max(0L, bytes) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides until the value is below 1024 or the unit is TB. At least one division always
        // happens, so the index starts at 0 or above. For example, 1,572,864 bytes becomes 1536 KB
        // and then 1.5 MB.
        while (value >= 1024d && unit < units.length - 1) {
            value /= 1024d;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }
}
