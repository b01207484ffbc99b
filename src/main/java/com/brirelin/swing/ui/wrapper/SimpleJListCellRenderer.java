package com.brirelin.swing.ui.wrapper;

import java.awt.Component;

/**
 * Makes the component that shows one element of a SimpleJList.
 */
public interface SimpleJListCellRenderer {

	/**
	 * Called once per element; isSelected and cellHasFocus describe that element only.
	 */
	Component getListCellComponent(SimpleJList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
