package com.brirelin.core.dom;

/**
 * Told of every structural change of a document (nodes added, removed, changed, moved, sorted).
 */
public interface DOMChangeListener extends java.util.EventListener {

    /**
     * Called on the thread that fires the change, once per event, in the order listeners were
     * added.
     */
    void domChanged(DOMChangeEvent event);
}
