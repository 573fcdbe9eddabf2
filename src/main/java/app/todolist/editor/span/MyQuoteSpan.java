package app.todolist.editor.span;

import android.text.style.QuoteSpan;

/**
 * Quote of a paragraph in the note editor.
 */
public class MyQuoteSpan extends QuoteSpan {
}
