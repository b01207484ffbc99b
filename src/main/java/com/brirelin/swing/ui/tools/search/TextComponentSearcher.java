package com.brirelin.swing.ui.tools.search;

import com.brirelin.core.util.search.AbstractResultProcessor;
import com.brirelin.core.util.search.Search;

import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Finds a text in a text component, ignoring case, and shows a found occurrence by selecting and
 * highlighting it. A result is an int[] of the occurrence's start and end offset.
 */
public class TextComponentSearcher extends AbstractResultProcessor {

	private JTextComponent _textComponent;
	private Object _highlight;

	public TextComponentSearcher(JTextComponent textComponent) {
		_textComponent = textComponent;
	}

	/**
	 * The search over the component's text: every occurrence, in text order.
	 */
	public Search getSearch() {
		return new Search() {
			public List search(String searchText) {
				return findAll(searchText);
			}
		};
	}

	private List findAll(String searchText) {
		Vector result = new Vector();
		Document document = _textComponent.getDocument();
		String text;
		try {
			// Both the text and the search text are lower-cased. The offsets found in the
			// lower-cased copy are then used as document offsets.
			text = document.getText(0, document.getLength()).toLowerCase();
		} catch (BadLocationException e) {
			return result;
		}
		String wanted = searchText.toLowerCase();
		int start = text.indexOf(wanted);
		while (start >= 0) {
			result.add(new int[] {start, start + wanted.length()});
			// The search goes on from start + 1, so overlapping occurrences are found: "aa" in
			// "aaa" gives [0, 2] and [1, 3]. An empty search text matches at every offset from 0
			// to the length, each time as an empty range.
			start = text.indexOf(wanted, start + 1);
		}
		return result;
	}

	/**
	 * Selects and highlights the occurrence and scrolls it into view.
	 */
	public void process(Object aResult) {
		int[] range = (int[]) aResult;
		// The document may have changed since the search. A range that ends past the document's
		// end is dropped.
		if (range[1] > _textComponent.getDocument().getLength()) {
			return;
		}
		_textComponent.setCaretPosition(range[0]);
		// The selection runs from the start to the end, and the caret is left at the end.
		_textComponent.moveCaretPosition(range[1]);
		try {
			// Only one occurrence is highlighted at a time, so the previous highlight is removed
			// first.
			if (_highlight != null) {
				_textComponent.getHighlighter().removeHighlight(_highlight);
			}
			_highlight = _textComponent.getHighlighter().addHighlight(range[0], range[1],
					new DefaultHighlighter.DefaultHighlightPainter(UIManager.getColor("TextArea.selectionBackground")));
			Rectangle view = _textComponent.modelToView(range[0]);
			// modelToView gives null while the component has no size yet; in that case nothing is
			// scrolled.
			if (view != null) {
				_textComponent.scrollRectToVisible(view);
			}
		} catch (BadLocationException e) {
			// The range was checked against the document above.
		}
	}
}
