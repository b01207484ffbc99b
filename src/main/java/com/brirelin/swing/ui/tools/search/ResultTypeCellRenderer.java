package com.brirelin.swing.ui.tools.search;

import com.brirelin.core.type.Type;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a search result in the find list: a type (or a tree node holding one) by its name with
 * its XPath as tool tip, anything else by its text.
 */
public class ResultTypeCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object item = value;
		// Only a node whose user object is a Type is unwrapped. Any other node is shown by its own
		// text.
		if (item instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) item).getUserObject() instanceof Type) {
			item = ((DefaultMutableTreeNode) item).getUserObject();
		}
		super.getListCellRendererComponent(list, item instanceof Type ? ((Type) item).getName() : item, index, isSelected, cellHasFocus);
		// A value that is not a Type gets a null tool tip, so the reused renderer does not keep
		// the previous cell's XPath.
		setToolTipText(item instanceof Type ? ((Type) item).getXPathLocation() : null);
		return this;
	}
}
