package com.brirelin.swing.helpers;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document for a string of an XSD type: it keeps the type's maximum length and its whitespace
 * facet. With "replace" tabs and line breaks become spaces; with "collapse" they do too, and a space
 * that would lead the text or double another one is dropped.
 */
public class StringDocument extends PlainDocument {

	/** Xerces' whitespace facet values. */
	private static final short WS_REPLACE = 1;
	private static final short WS_COLLAPSE = 2;

	private final boolean _errorSound;
	private final long _maxLength;
	private final short _whiteSpace;

	/**
	 * @param errorSound beep when input is cut or refused
	 * @param maxLength  most characters the text may hold; zero or less sets no limit
	 * @param whiteSpace the type's whitespace facet (0 preserve, 1 replace, 2 collapse, -1 none)
	 */
	public StringDocument(boolean errorSound, long maxLength, short whiteSpace) {
		_errorSound = errorSound;
		_maxLength = maxLength;
		_whiteSpace = whiteSpace;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.length() == 0) {
			return;
		}
		String text = str;
		if (_whiteSpace == WS_REPLACE || _whiteSpace == WS_COLLAPSE) {
			text = text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
		}
		if (_whiteSpace == WS_COLLAPSE) {
			text = collapse(text, offs);
		}
		if (_maxLength > 0 && getLength() + text.length() > _maxLength) {
			text = text.substring(0, (int) Math.max(0, _maxLength - getLength()));
		}
		if (text.length() < str.length() && _errorSound) {
			Toolkit.getDefaultToolkit().beep();
		}
		if (text.length() > 0) {
			super.insertString(offs, text, a);
		}
	}

	/**
	 * Drops each space that would stand at the start of the text or next to another space.
	 */
	private String collapse(String text, int offs) throws BadLocationException {
		char before = offs == 0 ? ' ' : getText(offs - 1, 1).charAt(0);
		char after = offs < getLength() ? getText(offs, 1).charAt(0) : 0;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char previous = result.length() == 0 ? before : result.charAt(result.length() - 1);
			boolean last = i == text.length() - 1;
			if (c == ' ' && (previous == ' ' || (last && after == ' '))) {
				continue;
			}
			result.append(c);
		}
		return result.toString();
	}
}
