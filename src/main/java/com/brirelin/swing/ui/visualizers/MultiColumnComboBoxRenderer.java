package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.jep.ArrayResult;
import com.brirelin.swing.ui.layout.PercentLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Combo box renderer that shows each item as a row of columns (e.g. code and text of a code set).
 * The row of an item is the one with a column equal to the item, or "(item)" for a code.
 */
public class MultiColumnComboBoxRenderer extends BasicComboBoxRenderer implements BrireLinCellRenderer {
    private final ArrayResult _rows;
    private final int[] _widths;

    /**
     * @param columnWidths the width of each column in percent, e.g. {"20", "80"}
     */
    public MultiColumnComboBoxRenderer(ArrayResult rows, String[] columnWidths) {
        _rows = rows;
        _widths = new int[columnWidths.length];
        for (int i = 0; i < columnWidths.length; i++) {
            // Widths are trimmed before parsing, so " 20" reads as 20. A width that is not a
            // number makes the constructor throw NumberFormatException.
            _widths[i] = Integer.parseInt(columnWidths[i].trim());
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The superclass renders first so the panel can copy its selection colours and font.
        Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ArrayResult row = findRow(value);
        // An item with no matching row is shown by the plain label.
        if (row == null) {
            return label;
        }
        JPanel panel = new JPanel(new PercentLayout(0));
        panel.setOpaque(true);
        panel.setBackground(label.getBackground());
        // Columns beyond the given widths are dropped, and so are widths beyond the row's columns.
        for (int i = 0; i < row.size() && i < _widths.length; i++) {
            JLabel column = new JLabel(String.valueOf(row.get(i)));
            column.setFont(label.getFont());
            column.setForeground(label.getForeground());
            column.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            panel.add(column, new PercentLayout.Constraints(_widths[i], 1));
        }
        return panel;
    }

    private ArrayResult findRow(Object value) {
        // A null item or no rows means no row, so the plain label is shown.
        if (value == null || _rows == null) {
            return null;
        }
        String item = value.toString();
        for (int i = 0; i < _rows.size(); i++) {
            ArrayResult row = (ArrayResult) _rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                String column = String.valueOf(row.get(j));
                // Any column may match, and the first matching row wins. For example, item A1
                // matches a row holding "(A1)".
                if (column.equals(item) || column.equals("(" + item + ")")) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * The rows of a code set mark no default value.
     */
    public void setDefaultPrefix(String prefix) {
    }

    public void setDefaultPostfix(String postfix) {
    }
}
