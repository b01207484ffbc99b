package com.brirelin.core.util.search;

import java.util.Comparator;

/**
 * Compares tree nodes by the text they show, ignoring case. A text that contains the other one
 * counts as equal, so that a search text matches every node showing it.
 */
public class TypeTreeNodeComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        String text1 = String.valueOf(o1).toLowerCase();
        String text2 = String.valueOf(o2).toLowerCase();
        if (text1.indexOf(text2) >= 0) {
            return 0;
        }
        return text1.compareTo(text2);
    }
}
