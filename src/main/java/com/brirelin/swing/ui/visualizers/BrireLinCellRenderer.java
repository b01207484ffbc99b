package com.brirelin.swing.ui.visualizers;

/**
 * A cell renderer that marks a shown default value with a prefix and a postfix.
 */
public interface BrireLinCellRenderer {
    /**
     * Text put before a shown default value; an implementation may ignore it.
     */
    void setDefaultPrefix(String prefix);

    void setDefaultPostfix(String postfix);
}
