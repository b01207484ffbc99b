package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows a simple type cell by its value.
 */
public class SimpleTypeTableCellRenderer extends DefaultTableCellRenderer {
    protected void setValue(Object value) {
        if (value instanceof SimpleType) {
            // A cell holding a SimpleType shows its value; any other value is shown as given.
            value = ((SimpleType) value).getValue();
        }
        super.setValue(value);
    }
}
