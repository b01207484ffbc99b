package com.brirelin.core.util;

import com.brirelin.core.type.ListType;

import java.util.List;
import java.util.Vector;

/**
 * Copies the entries of a list type and compares them with a copy.
 */
public class VectorHelper {

    /**
     * A copy of the list's entries in their present order.
     */
    public static List copy(ListType list) {
        // A snapshot: later changes to the list's order or size do not affect it, though the
        // entries themselves are shared.
        return new Vector(list.getList());
    }

    /**
     * Whether the list holds the same entries (the same objects) in the same order as the copy.
     */
    public static boolean isSame(ListType list, List copy) {
        List entries = list.getList();
        if (entries.size() != copy.size()) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            // Identity, not equals, so an entry replaced by an equal object counts as a change.
            if (entries.get(i) != copy.get(i)) {
                return false;
            }
        }
        return true;
    }
}
