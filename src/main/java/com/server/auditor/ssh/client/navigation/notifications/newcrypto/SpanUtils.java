/*
 * Makes a part of an already built text clickable, in place.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

public final class SpanUtils {

    private SpanUtils() {
    }

    /**
     * Makes the first occurrence of {@code highlighted} in {@code builder} clickable; nothing
     * changes when it does not occur.
     */
    public static void addClickableSpan(SpannableStringBuilder builder, String highlighted,
                                        ClickableSpan span) {
        // Searches the plain text: for "Read the guide" and "guide", start is 9 and the span
        // covers 9 to 14, end exclusive.
        int start = builder.toString().indexOf(highlighted);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
            builder.setSpan(span, start, start + highlighted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
