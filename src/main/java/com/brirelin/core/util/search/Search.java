package com.brirelin.core.util.search;

import java.util.Comparator;
import java.util.List;

/**
 * A search over some content: it returns, in content order, every item that its comparator
 * finds equal to the search text.
 */
public abstract class Search {

    /**
     * Null until setComparator is called, and read again on every search.
     */
    private Comparator _comparator;

    /**
     * The comparator decides a match: an item matches when compare(item, searchText) is 0.
     */
    public void setComparator(Comparator comparator) {
        _comparator = comparator;
    }

    public Comparator getComparator() {
        return _comparator;
    }

    /**
     * Returns every matching item, in content order; an empty list when there is none.
     */
    public abstract List search(String searchText);
}
