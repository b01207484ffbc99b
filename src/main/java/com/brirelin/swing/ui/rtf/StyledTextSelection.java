package com.brirelin.swing.ui.rtf;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Puts a StyledText on the clipboard: styled for the styled editor, as a plain string for
 * everything else.
 */
public class StyledTextSelection implements Transferable {

	/** The flavor the styled editor asks for. */
	private static final DataFlavor STYLED_FLAVOR = new DataFlavor(JEditorComboStyledEditor.class, "StyledText");

	private StyledText _text;

	public StyledTextSelection(StyledText text) {
		_text = text;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The styled flavor comes first, as the richer one; any other target gets the plain
		// string.
		return new DataFlavor[] {STYLED_FLAVOR, DataFlavor.stringFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return STYLED_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (STYLED_FLAVOR.equals(flavor)) {
			// The StyledText itself, not a copy.
			return _text;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			return _text.getText();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
