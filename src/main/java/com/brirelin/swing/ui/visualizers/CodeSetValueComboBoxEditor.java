/*
 * Combo-box editor whose text field is read-only; setChoices installs it so that an invalid
 * code-set value can be displayed but not typed over.
 */
package com.brirelin.swing.ui.visualizers;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class CodeSetValueComboBoxEditor extends BasicComboBoxEditor
{
	/**
	 * Returns the editor component with its text field made read-only.
	 */
	public java.awt.Component getEditorComponent()
	{

		java.awt.Component component = super.getEditorComponent();
		// Any other component type is returned unchanged.
		if (component instanceof JTextField)
		{
			JTextField textField = (JTextField)component;
			textField.setEditable(false);

		}
		return component;
	}
}
