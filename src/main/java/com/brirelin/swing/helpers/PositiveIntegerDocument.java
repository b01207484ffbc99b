package com.brirelin.swing.helpers;

/**
 * Input document for xs:positiveInteger, 1 and up.
 */
public class PositiveIntegerDocument extends NumericDocument {

	public PositiveIntegerDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "1", null);
	}
}
