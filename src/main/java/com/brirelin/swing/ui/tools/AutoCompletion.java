package com.brirelin.swing.ui.tools;

import java.awt.Toolkit;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Type-ahead for a combo box: the text typed into its editor selects the first item starting with
 * it (ignoring case) and completes it, the completed part selected so further typing replaces it.
 * Unless invalid text is allowed, text that starts no item is refused.
 */
public class AutoCompletion extends PlainDocument {

	private JComboBox _comboBox;
	private JTextComponent _editor;
	private boolean _allowInvalid;
	/** Set while the document changes its own text, so that the combo's update is not typing. */
	private boolean _selecting = false;

	private AutoCompletion(JComboBox comboBox, boolean allowInvalid) {
		_comboBox = comboBox;
		_allowInvalid = allowInvalid;
		_editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
	}

	/** Type-ahead that refuses text starting no item. */
	public static void enable(JComboBox comboBox) {
		enable(comboBox, false);
	}

	/**
	 * Makes the combo box editable and completes what is typed into it.
	 *
	 * @param allowInvalid whether text that starts no item may stay
	 */
	public static void enable(JComboBox comboBox, boolean allowInvalid) {
		comboBox.setEditable(true);
		AutoCompletion completion = new AutoCompletion(comboBox, allowInvalid);
		Object selected = comboBox.getSelectedItem();
		// The selected item is read before the document is replaced and then written in with
		// setText, which does no completion.
		completion._editor.setDocument(completion);
		if (selected != null) {
			completion.setText(selected.toString());
		}
	}

	public void remove(int offs, int len) throws BadLocationException {
		// While the combo box takes over the selected item, its own edits of the editor are
		// dropped, so the text stays as completed here.
		if (_selecting) {
			return;
		}
		super.remove(offs, len);
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (_selecting) {
			return;
		}
		super.insertString(offs, str, a);
		String typed = getText(0, getLength());
		Object item = findItem(typed);
		if (item != null) {
			select(item);
			// The item's own text replaces what was typed, so its case wins: typing "ab" against
			// "Abc" gives "Abc".
			setText(item.toString());
			// The part that was completed stays selected, so typing on replaces it.
			_editor.setCaretPosition(getLength());
			// Selects from the end of the typed text to the end of the item, e.g. "c" of "Abc"
			// after typing "ab".
			_editor.moveCaretPosition(offs + str.length());
		} else if (!_allowInvalid) {
			// Only the string just inserted is taken out; the earlier text stays.
			super.remove(offs, str.length());
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Goes straight to PlainDocument, so neither completion nor refusal runs.
	 */
	private void setText(String text) {
		try {
			super.remove(0, getLength());
			super.insertString(0, text, null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	private void select(Object item) {
		_selecting = true;
		_comboBox.setSelectedItem(item);
		_selecting = false;
	}

	/** An item equal to the text, else the first one starting with it, ignoring case. */
	private Object findItem(String prefix) {
		ComboBoxModel model = _comboBox.getModel();
		// Lowercased once for the prefix loop. An empty prefix matches the first item that is not
		// null; null items never match.
		String lower = prefix.toLowerCase();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			// An exact match comes first, so "ab" picks "AB" even when "Abc" comes before it.
			if (item != null && item.toString().equalsIgnoreCase(prefix)) {
				return item;
			}
		}
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (item != null && item.toString().toLowerCase().startsWith(lower)) {
				return item;
			}
		}
		return null;
	}
}
