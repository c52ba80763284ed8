/*
 * Null-tolerant emptiness checks for text and collections. isEmpty counts only length 0, so " " is
 * not empty, while isBlank trims first and treats " " as blank. isUnsupported is isBlank applied
 * to a URL.
 */
package com.dortevel.pianku.util;

import java.util.Collection;

public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /**
     * A blank address can't be handed to another player.
     */
    public static boolean isUnsupported(String url) {
        return isBlank(url);
    }
}
