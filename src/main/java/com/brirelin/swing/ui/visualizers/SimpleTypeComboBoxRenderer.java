package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.EmptyType;
import com.brirelin.core.type.SimpleType;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * This is the ComboBox renderer for simple types, It handles the text
 * representation of the modelled object.
 *  
 */
public class SimpleTypeComboBoxRenderer extends BasicComboBoxRenderer implements BrireLinCellRenderer {
	/**
	 * All three stay null until set. SimpleTypeComboView sets them when it creates the renderer.
	 */
	private String _defaultValue = null;
	private String _defaultPrefix = null;
	private String _defaultPostfix = null;

	/** @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean) */
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		// super sets text from value.toString(). The lines below replace it for SimpleType and
		// EmptyType items.
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof SimpleType) {
			setText(((SimpleType) value).getValue());
		}
		if (value instanceof EmptyType) {
			setText("");
		}

		// Applied to every cell. The current text is passed both as the value and as the display
		// text, so the configured default with its prefix and postfix can replace it.
		setText(SimpleType.createVisibleDefaultValue(getText(), getDefaultValue(), getText(), getDefaultPrefix(), getDefaultPostfix()));

		return c;
	}
	/**
	 * getter for property _defaultValue.
	 * 
	 * @return Value of property _defaultValue.
	 */
	public String getDefaultValue() {
		return _defaultValue;
	}

	/**
	 * setter for property _defaultValue.
	 * 
	 * @param defaultValue
	 *            New value of property _defaultValue.
	 */
	public void setDefaultValue(String defaultValue) {
		_defaultValue = defaultValue;
	}

	public String getDefaultPostfix() {
		return _defaultPostfix;
	}

	public String getDefaultPrefix() {
		return _defaultPrefix;
	}

	public void setDefaultPostfix(String postfix) {
		_defaultPostfix = postfix;
	}

	public void setDefaultPrefix(String prefix) {
		_defaultPrefix = prefix;
	}

}
