package com.brirelin.core.util;

/**
 * Small text operations.
 */
public class StringUtil {

    /**
     * The index of the search text in the text from the start index on, ignoring case, or -1.
     */
    public static int indexOfIgnoreCase(String text, String search, int start) {
        // The loop stops where the search text still fits. A negative start counts as 0, and an
        // empty search text matches at that start.
        for (int i = Math.max(0, start); i <= text.length() - search.length(); i++) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text with the character inserted at the position, or at its end when the position lies
     * beyond it (a caret in a number shown with grouping separators that the text lacks).
     */
    public static String insert(String text, int position, char c) {
        return new StringBuffer(text).insert(Math.min(position, text.length()), c).toString();
    }

    /**
     * Whether the text is a whole number within the int range.
     */
    public static boolean isInteger(String text) {
        try {
            // A leading sign is accepted. Spaces, decimals, values beyond the int range and null
            // all give false.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
