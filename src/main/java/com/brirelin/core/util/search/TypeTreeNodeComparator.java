package com.brirelin.core.util.search;

/**
 * Compares tree nodes by the text they show, ignoring case. A text that contains the other one
 * counts as equal, so that a search text matches every node showing it.
 */
public class TypeTreeNodeComparator extends TypeNameComparator {

    String getName(Object o) {
        // Uses the object's own text for every object, instead of a held type's name.
        return String.valueOf(o);
    }
}
