package com.brirelin.swing.ui.wrapper;

/**
 * Marks the editor's wrappers of Swing components (buttons, check boxes, combo boxes, radio
 * buttons, tabbed panes).
 */
public interface JAXJWrapper {
}
