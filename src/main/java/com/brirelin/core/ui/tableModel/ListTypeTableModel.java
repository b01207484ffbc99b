package com.brirelin.core.ui.tableModel;

import com.brirelin.swing.ui.tools.TableSorter;

import javax.swing.table.TableModel;

/**
 * Helpers for table models that show a list type.
 */
public class ListTypeTableModel {
    /**
     * Returns the index in the list of the item shown at the given table index: a sorting model
     * maps it to the item's own index, any other model shows the items in list order.
     */
    public static int evaluateParentTableRowIndex(TableModel model, int index) {
        if (model instanceof TableSorter) {
            // A sorted table shows the rows in a different order than the list, so using the table
            // index directly would pick the wrong item.
            return ((TableSorter) model).getOriginalRowIndex(index);
        }
        return index;
    }
}
