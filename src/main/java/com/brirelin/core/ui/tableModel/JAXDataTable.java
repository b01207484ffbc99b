package com.brirelin.core.ui.tableModel;

/**
 * The data table of a list view, independent of the widget toolkit.
 */
public interface JAXDataTable {
    /**
     * Ends a running cell edit, keeping the value typed so far.
     */
    void stopCellEditing();
}
