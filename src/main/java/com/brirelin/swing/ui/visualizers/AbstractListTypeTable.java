/*
 * A table for list-type models that draws and edits its cells with SimpleType components. Both
 * constructors end in init. init can install the SimpleType renderer, turns on cell selection and
 * registers one shared SimpleTypeCellEditor for both SimpleType and Object columns.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.swing.ui.FlipJTable;

import javax.swing.event.ChangeEvent;

public class AbstractListTypeTable extends FlipJTable {
    public AbstractListTypeTable(AbstractListTypeTableModel dm) {
        super(dm);
        init(true);
    }

    public AbstractListTypeTable(boolean showIntrinsicRenderer) {
        super();
        init(showIntrinsicRenderer);
    }

    private void init(boolean showIntrinsicRenderer) {
        if (showIntrinsicRenderer) {
            // add renderer
            this.setDefaultRenderer(SimpleType.class, new SimpleTypeTableCellRenderer());
        }
        // enable cell selection
        this.setCellSelectionEnabled(true);

        SimpleTypeCellEditor stce = new SimpleTypeCellEditor();
        // The table listens to its own editor, so editingStopped below runs whenever that editor
        // ends an edit.
        stce.addCellEditorListener(this);
        this.setDefaultEditor(SimpleType.class, stce);
        // adding it for editing object type as well.
        this.setDefaultEditor(Object.class, stce);
        // When typing starts an edit, keyboard focus moves into the editor component.
        setSurrendersFocusOnKeystroke(true);
        this.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
    }


    /**
     * Invoked when editing is stopped
     *
     * @param e a ChangeEvent object
     */
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
    }

}
