/*
 * SpannableStringBuilder subclass that appends text and styles just that appended range in one
 * chainable call.
 */
package com.dortevel.pianku.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class SpanStringBuilder extends SpannableStringBuilder {

    /**
     * Exclusive at both ends, so text later inserted at either edge of a span is not covered by
     * it.
     */
    private int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public SpanStringBuilder() {
        super("");
    }

    public SpanStringBuilder(CharSequence text) {
        super(text);
    }

    public SpanStringBuilder appendSpan(CharSequence text, Object span) {
        append(text);
        // The start index is computed after appending. For example, with "ab" and appendSpan("cd",
        // s), the length is 4 and s covers 2 to 4.
        final int startIndex = length() - text.length();
        final int endIndex = length();
        applySpan(span, startIndex, endIndex);
        return this;
    }

    /**
     * Overridden only to return this subtype, so that chains can continue into appendSpan.
     */
    @Override
    public SpanStringBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    private void applySpan(Object span, int startIndex, int endIndex) {
        setSpan(span, startIndex, endIndex, spanFlags);
    }

}
