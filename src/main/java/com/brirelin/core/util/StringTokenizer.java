package com.brirelin.core.util;

/**
 * Splits a text at any of the delimiter characters; empty tokens are skipped.
 */
public class StringTokenizer extends java.util.StringTokenizer {

    public StringTokenizer(String text, String delimiters) {
        // Delimiters are single characters, not one delimiter string, so "a, b" split at ", "
        // gives "a" and "b".
        super(text, delimiters);
    }
}
