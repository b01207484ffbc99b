package com.brirelin.core.error;

/**
 * Orders validation messages: errors before warnings before infos, then by the holder's XPath,
 * then by text. Only the same message of the same holder compares equal.
 */
public class ErrorTypeComparator implements java.util.Comparator {

    public int compare(Object one, Object two) {
        Error first = (Error) one;
        Error second = (Error) two;
        // The rank difference lies in -2..2. "error" and any unknown or null classification rank 0
        // and sort first.
        int result = rank(first) - rank(second);
        if (result == 0) {
            result = first.getHolderXPath().compareTo(second.getHolderXPath());
        }
        if (result == 0) {
            result = String.valueOf(first.getMessage()).compareTo(String.valueOf(second.getMessage()));
        }
        // Look-alike messages of different holders get a fixed order by identity hash, so a sorted
        // set keeps both.
        if (result == 0 && first.getErrorHolder() != second.getErrorHolder()) {
            result = System.identityHashCode(first.getErrorHolder()) < System.identityHashCode(second.getErrorHolder())
                    ? -1 : 1;
        }
        return result;
    }

    private static int rank(Error error) {
        if ("warning".equals(error.getMessageClassification())) {
            return 1;
        } else if ("info".equals(error.getMessageClassification())) {
            return 2;
        }
        return 0;
    }
}
