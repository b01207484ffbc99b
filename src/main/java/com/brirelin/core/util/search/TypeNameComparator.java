package com.brirelin.core.util.search;

import com.brirelin.core.type.Type;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Compares types, tree nodes holding them, or texts by name, ignoring case. A name that contains
 * the other one counts as equal, so that a search text matches every name holding it.
 */
public class TypeNameComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        String name1 = getName(o1).toLowerCase();
        String name2 = getName(o2).toLowerCase();
        // name2 is the search text, so matching means containment and is not symmetric: "address"
        // against "dr" gives 0, but not the reverse. An empty search text matches every name.
        if (name1.indexOf(name2) >= 0) {
            return 0;
        }
        return name1.compareTo(name2);
    }

    /**
     * A type's name; for a tree node the name of the type it holds, or its text.
     */
    String getName(Object o) {
        Object item = o;
        if (item instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) item).getUserObject() instanceof Type) {
            item = ((DefaultMutableTreeNode) item).getUserObject();
        }
        if (item instanceof Type) {
            // String.valueOf turns a null name into the text "null" rather than throwing.
            return String.valueOf(((Type) item).getName());
        }
        return String.valueOf(item);
    }
}
