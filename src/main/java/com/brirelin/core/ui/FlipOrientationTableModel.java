package com.brirelin.core.ui;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypePathExecuter;
import com.brirelin.core.xui.ColumnInfo;
import com.brirelin.core.xui.TableInfo;

import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list type that can be flipped. Unflipped, each list item is a row and each
 * line info of the table info a column. Flipped, each line info is a row and each item a column;
 * model column 0 then holds the line names and item i is model column i + 1.
 */
public class FlipOrientationTableModel extends AbstractTableModel implements DOMChangeListener {
    private ListType _listType;
    private TableInfo _tableInfo;
    private boolean _flipped;

    public FlipOrientationTableModel(ListType listType) {
        // A style without table info gets an empty one, so the model never works with a null table
        // info.
        _listType = listType;
        _tableInfo = listType.getStyle().getTableInfo();
        if (_tableInfo == null) {
            _tableInfo = new TableInfo();
        }
        _tableInfo.updateLineInfos(listType);
        // The model stays registered with the document until release is called.
        listType.getDOM().addDOMChangeListener(this);
    }

    private List getLineInfos() {
        return _tableInfo.getLineInfos();
    }

    private int getItemCount() {
        return _listType.getList().size();
    }

    public int getRowCount() {
        // After release the list is null and the table is empty.
        if (_listType == null) {
            return 0;
        }
        return _flipped ? getLineInfos().size() : getItemCount();
    }

    /**
     * Unflipped the number of line infos; flipped the number of items (the line name column 0
     * comes on top of them).
     */
    public int getColumnCount() {
        if (_listType == null) {
            return 0;
        }
        return _flipped ? getItemCount() : getLineInfos().size();
    }

    public String getColumnName(int column) {
        if (_flipped) {
            return String.valueOf(column + 1);
        }
        return getRowName(column);
    }

    public Object getValueAt(int row, int column) {
        if (_flipped) {
            // Flipped, the row is the line, column 0 shows the line name, and column c shows item
            // c - 1.
            if (column == 0) {
                return getRowName(row);
            }
            return getCellValue(column - 1, row);
        }
        return getCellValue(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return isCellEditableEnabled();
    }

    /**
     * Writes an edited text into the simple type of the cell.
     */
    public void setValueAt(Object value, int row, int column) {
        Type cell = _flipped ? getCellType(column - 1, row) : getCellType(row, column);
        // Only strings written into simple types are taken; other cells ignore edits. An equal
        // value is not written again, so it causes no change.
        if (cell instanceof SimpleType && value instanceof String) {
            SimpleType simpleType = (SimpleType) cell;
            if (!value.equals(simpleType.getValue())) {
                simpleType.setValue(this, (String) value, false);
            }
        }
    }

    private Object getCellValue(int item, int line) {
        Type cell = getCellType(item, line);
        if (cell == null) {
            // A cell without a type shows an empty string. Otherwise the type itself is the value
            // and rendering is left to the renderer.
            return "";
        }
        return cell;
    }

    /**
     * The type shown for an item in a line: the line's path resolved from the item.
     */
    private Type getCellType(int item, int line) {
        // Positions out of range give null instead of throwing.
        if (item < 0 || item >= getItemCount() || line < 0 || line >= getLineInfos().size()) {
            return null;
        }
        return resolve((Type) _listType.getList().get(item), getLineInfo(line).getXPath());
    }

    private Type resolve(Type base, String xpath) {
        // A null, empty or "." path means the item itself.
        if (base == null || xpath == null || xpath.length() == 0 || ".".equals(xpath)) {
            return base;
        }
        // Recursion is not built. A list in the middle of the path continues at its first entry,
        // or at its editing type when empty.
        return TypePathExecuter.getInstance().getTypeForXPath(base, xpath, false, false);
    }

    private ColumnInfo getLineInfo(int line) {
        return (ColumnInfo) getLineInfos().get(line);
    }

    public ListType getListType() {
        return _listType;
    }

    public TableInfo getTableInfo() {
        return _tableInfo;
    }

    public boolean isFlipped() {
        return _flipped;
    }

    public void setFlipped(boolean flipped) {
        // Rows and columns swap, so the whole structure is rebuilt, but only on a real change.
        if (_flipped != flipped) {
            _flipped = flipped;
            fireTableStructureChanged();
        }
    }

    /**
     * Cells are edited in place unless the table only selects items or edits them in a dialog.
     */
    public boolean isCellEditableEnabled() {
        return !_tableInfo.isSelectionOnly() && !_tableInfo.isDialogEditMode();
    }

    /**
     * The item numbers are shown in front of the rows.
     */
    public boolean showRowHeaders() {
        return true;
    }

    /**
     * The headers of the unflipped rows: the item numbers from 1.
     */
    public Vector getRowHeaders() {
        Vector headers = new Vector();
        for (int i = 0; i < getItemCount(); i++) {
            headers.add(String.valueOf(i + 1));
        }
        return headers;
    }

    /**
     * The name of a line: its label, else the label of its type in the list's editing type, else
     * its path.
     */
    public String getRowName(int row) {
        if (row < 0 || row >= getLineInfos().size()) {
            return "";
        }
        ColumnInfo info = getLineInfo(row);
        String name = info.getLabel();
        if (name == null) {
            // Resolved against the editing type, so the name does not depend on any item and
            // exists for an empty list.
            Type lineType = resolve(_listType.getEditingType(), info.getXPath());
            if (lineType != null) {
                name = lineType.getStyle().getLabelText();
            }
        }
        if (name == null) {
            name = info.getXPath();
        }
        return name;
    }

    /**
     * The type of the cell at the table position; flipped, the column is the item.
     */
    public Type getSimpleTypeAt(int row, int column) {
        return _flipped ? getCellType(column, row) : getCellType(row, column);
    }

    /**
     * One formula per item, in item order, giving the value of the column for that item.
     */
    public List getRowFormulas(int column) {
        Vector formulas = new Vector();
        if (column < 0 || column >= getLineInfos().size()) {
            return formulas;
        }
        String xpath = getLineInfo(column).getXPath();
        // An empty path gives a formula for the item itself.
        if (xpath == null || xpath.length() == 0) {
            xpath = ".";
        }
        for (int i = 0; i < getItemCount(); i++) {
            formulas.add(new FormulaExpression((Type) _listType.getList().get(i), xpath));
        }
        return formulas;
    }

    /**
     * Two items changed places in the list; the table shows them again.
     */
    public void swapFormula(int from, int to) {
        fireTableDataChanged();
    }

    public Strategy getStrategy() {
        return new Strategy();
    }

    /**
     * Follows changes of the list's items and values.
     */
    public void domChanged(DOMChangeEvent event) {
        // Temporary changes and changes outside this list are ignored.
        if (_listType == null || event.isTemporary() || !(event.getSource() instanceof Type)) {
            return;
        }
        if (!isInList((Type) event.getSource())) {
            return;
        }
        // Flipped, adding or removing an item changes the column count, so the structure is
        // rebuilt. Unflipped, it only changes rows.
        if (_flipped && (event.isAddingNode() || event.isRemovingNode())) {
            fireTableStructureChanged();
        } else if (event.isAddingNode() || event.isRemovingNode() || event.isChangingNode()
                || event.isSwappingNode() || event.isMovingNode()) {
            fireTableDataChanged();
        }
    }

    private boolean isInList(Type type) {
        for (Type current = type; current != null; current = current.getParent()) {
            // A type belongs to the table when it or one of its ancestors is the list or hangs in
            // it.
            if (current.getParentList() == _listType || current == _listType) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        // Must be called when the table goes away, so the document no longer notifies this model.
        if (_listType != null && _listType.getDOM() != null) {
            _listType.getDOM().removeDOMChangeListener(this);
        }
        _listType = null;
    }

    /**
     * Gives the width of the row header column of an unflipped table: that of the highest item
     * number.
     */
    public class Strategy {
        public int getWidth() {
            // Measures the highest item number, at least "1" for an empty list. With 120 items,
            // the width of "120" is taken.
            return new JLabel(String.valueOf(Math.max(1, getItemCount()))).getPreferredSize().width;
        }
    }
}
