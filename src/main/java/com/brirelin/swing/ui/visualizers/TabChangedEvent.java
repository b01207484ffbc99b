package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;

import java.util.EventObject;

/**
 * Tells that the tab of a type was selected; the source is the type shown on that tab.
 */
public class TabChangedEvent extends EventObject {
    public TabChangedEvent(Type model) {
        // The type becomes the event source; EventObject rejects a null source.
        super(model);
    }
}
