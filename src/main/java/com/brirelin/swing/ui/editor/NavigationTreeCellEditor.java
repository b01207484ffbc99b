/*
 * Lets a tree cell be edited by showing the component that the given renderer produces for the
 * node, and returns the node's user object as the edited value. Ctrl- or Shift-mouse clicks never
 * start editing, leaving those gestures to selection; other events follow AbstractCellEditor.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.ui.TreeNode;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class NavigationTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

    private TreeCellRenderer _renderer;
    private TreeNode _treeNode;

    public NavigationTreeCellEditor(TreeCellRenderer renderer) {
        _renderer = renderer;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf, int row) {
        _treeNode = (TreeNode) value;
        // Passes selected and hasFocus as true whatever the real flags are, so the edited cell is
        // drawn as selected and focused.
        return _renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }

    public Object getCellEditorValue() {
        // Reads the node stored by the last getTreeCellEditorComponent call, so that call must
        // come first.
        return _treeNode.getUserObject();
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // Any Ctrl or Shift modifier on a mouse event blocks editing.
            if (((MouseEvent) anEvent).isControlDown() || ((MouseEvent) anEvent).isShiftDown()) {
                return false;
            }
            return super.isCellEditable(anEvent);
        }
        return super.isCellEditable(anEvent);
    }


}
