package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractListTypeTableModel extends AbstractTableModel implements DOMChangeListener {
    protected ListType _list;
    protected String[] _columnNames; // set this variable in child classes

    @Override
    public void domChanged(DOMChangeEvent e) {
        // Save, cancel and validation events do not change the list's rows, so they are ignored.
        if (e.isAboutToSave() || e.isSaved() || e.isCancelled() || e.isAboutToValidate()) {
            return;
        }
        Type changedType = (Type) e.getSource();
        // Only changes to children of this exact list instance affect the rows.
        if (changedType != null && changedType.getParentList() == _list) {
            if (e.isRemovingNode()) {
                // The removed index is not used, so the whole table is refreshed.
                this.fireTableDataChanged();
            } else if (e.isAddingNode()) {
                // Reports the one new row at the index the node was added at.
                int row = _list.getList().indexOf(changedType);
                this.fireTableRowsInserted(row, row);
            }
        }
    }

    // The JTable library uses this method to determine the default renderer/
    //  editor for each cell.
    public Class getColumnClass(int c){
        // Every column reports SimpleType, so the table picks the SimpleType renderer and editor.
        return SimpleType.class;
    }

    public AbstractListTypeTableModel(ListType aType){
        _list = aType;
        // aType must be non-null and have a DOM, or construction fails.
        _list.getDOM().addDOMChangeListener(this);
    }

    public abstract int getColumnCount();
    public abstract String getColumnName(int column);
    public ListType getList() {
        return _list;
    }
    public int getRowCount(){
        return _list.getList().size();
    }

    public Type getType(int row){
        // -1 (no selection) or an empty list yields null.
        if(row==-1 || this.getRowCount() == 0){
            return null;
        }
        // rows beyond the end of the list yield null
        else if (row < this.getRowCount()){
            return (Type)_list.getList().get(row);
        }
        else{
            return null;
        }
    }

    public abstract Object getValueAt(int row, int column);

    public boolean isCellEditable(int row, int col){
        return true;
    }

    public abstract void setValueAt(Object value, int row, int col);

}
