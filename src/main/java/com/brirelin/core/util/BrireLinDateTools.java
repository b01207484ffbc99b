package com.brirelin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Converts date and time texts between patterns (java.text.SimpleDateFormat).
 */
public class BrireLinDateTools {

    /** The time pattern of XML Schema (xs:time), e.g. 13:45:00. */
    public static final String isoTimeFormat = "HH:mm:ss";

    /**
     * Reads the value in the source pattern and writes it in the target pattern.
     */
    public static String formatTo(String sourcePattern, String value, String targetPattern) throws ParseException {
        // Both formats use the default locale and time zone.
        SimpleDateFormat source = new SimpleDateFormat(sourcePattern);
        // Strict parsing makes an impossible value such as 25:61:00 throw ParseException instead
        // of rolling over.
        source.setLenient(false);
        return new SimpleDateFormat(targetPattern).format(source.parse(value));
    }
}
