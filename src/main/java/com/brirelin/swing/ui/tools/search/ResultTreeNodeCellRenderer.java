package com.brirelin.swing.ui.tools.search;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a tree node found by a search in the find list: its text, with the path from the root as
 * tool tip.
 */
public class ResultTreeNodeCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String path = null;
		if (value instanceof DefaultMutableTreeNode) {
			Object[] nodes = ((DefaultMutableTreeNode) value).getPath();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < nodes.length; i++) {
				// Joins the path from the root to the node with " / ": a node "item" under "group"
				// under "root" gives "root / group / item".
				buffer.append(i == 0 ? "" : " / ").append(nodes[i]);
			}
			path = buffer.toString();
		}
		// A value that is not a tree node sets a null tool tip. This clears any tool tip left on
		// the renderer, which is reused for every cell.
		setToolTipText(path);
		return this;
	}
}
