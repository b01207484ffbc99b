package com.brirelin.swing.ui.wrapper;

/**
 * An entry of a SimpleJList that can be selected.
 */
public interface Selectable {

	/**
	 * Whether the entry is currently selected.
	 */
	boolean isSelected();

	void select(boolean selected);
}
