/*
 * SpannableStringBuilder whose three-argument append goes to appendWithSpan, which appends the
 * text and sets the span over just the appended range.
 */
package com.galnotra.sdk;

import android.text.SpannableStringBuilder;

public class SpanStringBuilder extends SpannableStringBuilder {
    public SpanStringBuilder() {
        super();
    }

    @Override
    public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
        return this.appendWithSpan(text, what, flags);
    }

    /**
     * start is read before appending, so on length 3 appending "abc" spans 3 to 6; returns this
     * for chaining.
     */
    public SpanStringBuilder appendWithSpan(CharSequence text, Object what, int flags) {
        int start = length();
        this.append(text);
        this.setSpan(what, start, this.length(), flags);
        return this;
    }
}
