package com.brirelin.swing.ui.rtf;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A copy of a text pane's selected text with its character attributes, run by run, that can be
 * inserted into a document again. It is serializable, as the system clipboard copies it that way.
 */
public class StyledText implements Serializable {

	/** The runs, each a String and the AttributeSet it had. */
	private Vector _texts = new Vector();
	/**
	 * Parallel to _texts: entry i holds the attributes of run i.
	 */
	private Vector _attributes = new Vector();

	/**
	 * Copies the selection of the pane.
	 *
	 * @param editor the editor component that the pane belongs to
	 * @param pane   the pane whose selection is copied
	 */
	public StyledText(JTextPane editor, JTextPane pane) throws BadLocationException {
		StyledDocument document = pane.getStyledDocument();
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		int pos = start;
		// An empty selection gives no runs, so getText returns "" and insert adds nothing.
		while (pos < end) {
			Element run = document.getCharacterElement(pos);
			// A character element can reach past the selection, so the run is cut at its end;
			// getText starting at pos cuts off the part before the selection.
			int runEnd = Math.min(run.getEndOffset(), end);
			_texts.add(document.getText(pos, runEnd - pos));
			// A copy, so that removing the resolve parent leaves the document's element untouched.
			SimpleAttributeSet attributes = new SimpleAttributeSet(run.getAttributes());
			// The run's own attributes travel, not the styles of the document they came from.
			attributes.removeAttribute(StyleConstants.ResolveAttribute);
			_attributes.add(attributes);
			pos = runEnd;
		}
	}

	/** The plain text of all runs. */
	public String getText() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < _texts.size(); i++) {
			buffer.append(_texts.get(i));
		}
		return buffer.toString();
	}

	/**
	 * Inserts the runs with their attributes at the position.
	 */
	public void insert(Document document, int pos) throws BadLocationException {
		int offset = pos;
		for (int i = 0; i < _texts.size(); i++) {
			String text = (String) _texts.get(i);
			document.insertString(offset, text, (AttributeSet) _attributes.get(i));
			// Each run goes after the one before, keeping their order.
			offset += text.length();
		}
	}
}
