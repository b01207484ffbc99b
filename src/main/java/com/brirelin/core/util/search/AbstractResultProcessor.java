package com.brirelin.core.util.search;

/**
 * Does something with one search result, such as showing or selecting it.
 */
public abstract class AbstractResultProcessor {

    /**
     * The result's type depends on the search that found it. DefaultTreeSearcher yields nodes of
     * the tree model.
     */
    public abstract void process(Object aResult);
}
