package com.brirelin.swing.ui.visualizers;

import java.util.EventListener;

/**
 * Listens for the selection of another tab in a tabbed view.
 */
public interface TabChangeListener extends EventListener {
    /**
     * Called with the type of the newly selected tab as the event source.
     */
    void tabChanged(TabChangedEvent event);
}
