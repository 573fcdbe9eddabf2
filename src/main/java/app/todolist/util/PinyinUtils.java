/*
 * Turns text into plain Latin letters through one ICU transliterator, built on first use and then
 * shared by all callers, which is why the method is synchronized.
 */
package app.todolist.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells Chinese characters in Latin letters (pinyin), so titles sort alphabetically.
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    /**
     * "待办" gives "dai ban"; other characters stay as they are. Before Android 10, which has no
     * Han-Latin transliterator, the text is returned unchanged.
     */
    public static synchronized String toPinyin(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            // The compound ID runs two steps: Han characters become accented pinyin, then the
            // accents are folded to ASCII.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
