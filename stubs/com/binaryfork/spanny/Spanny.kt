// Stand-in for com.binaryfork.spanny.Spanny (Spanny, not served): a SpannableStringBuilder whose
// append takes the spans to set over the appended text.
package com.binaryfork.spanny

import android.text.Spanned
import android.text.SpannableStringBuilder

class Spanny : SpannableStringBuilder() {

    override fun append(text: CharSequence?): Spanny {
        super.append(text)
        return this
    }

    fun append(text: CharSequence?, vararg spans: Any): Spanny {
        val start = length
        super.append(text)
        for (span in spans) setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
