/*
 * Two static conversions around HtmlCompat. fromHtml parses in compact mode, then replaces each
 * framework bullet and quote span with the editor's subclass, keeping the span's range and flags.
 * toHtml serialises the text with one paragraph per line.
 */
package html;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;

import androidx.core.text.HtmlCompat;

import app.todolist.editor.span.MyBulletSpan;
import app.todolist.editor.span.MyQuoteSpan;

/**
 * Converts the note editor's text to and from the HTML that a diary entry stores.
 */
public class HtmlUtils {
    /**
     * Parses html into editable text. Bullets and quotes become the editor's own spans; with
     * centered set, the bullets take no leading margin. The line breaks that closing paragraphs
     * leave at the end are dropped. Null or empty html gives empty text.
     */
    public static Spanned fromHtml(boolean centered, String html) {
        if (html == null || html.length() == 0) {
            return new SpannableStringBuilder("");
        }
        // The parsed Spanned is copied into a builder so its spans can be replaced and trailing
        // characters deleted.
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
        for (BulletSpan span : text.getSpans(0, text.length(), BulletSpan.class)) {
            // Spans that are already MyBulletSpan (a BulletSpan subclass, as this query shows) are
            // left as they are.
            if (span instanceof MyBulletSpan) {
                continue;
            }
            MyBulletSpan bullet = new MyBulletSpan();
            bullet.setNoMargin(centered);
            replaceSpan(text, span, bullet);
        }
        for (QuoteSpan span : text.getSpans(0, text.length(), QuoteSpan.class)) {
            if (!(span instanceof MyQuoteSpan)) {
                replaceSpan(text, span, new MyQuoteSpan());
            }
        }
        // Walks back over trailing newlines only: "a\n\n" becomes "a", and text made only of
        // newlines becomes empty.
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        if (end < text.length()) {
            text.delete(end, text.length());
        }
        return text;
    }

    /**
     * Writes the text with its styles as HTML, one paragraph per line.
     */
    public static String toHtml(Editable text) {
        // This flag wraps each line in its own paragraph, which fromHtml's compact mode reads back
        // as single line breaks.
        return HtmlCompat.toHtml(text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    private static void replaceSpan(SpannableStringBuilder text, Object oldSpan, Object newSpan) {
        // Start, end and flags are read before removeSpan, because once a span is removed its
        // position can no longer be queried.
        int start = text.getSpanStart(oldSpan);
        int end = text.getSpanEnd(oldSpan);
        int flags = text.getSpanFlags(oldSpan);
        text.removeSpan(oldSpan);
        text.setSpan(newSpan, start, end, flags);
    }
}
