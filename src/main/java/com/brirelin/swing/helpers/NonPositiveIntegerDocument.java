package com.brirelin.swing.helpers;

/**
 * Input document for xs:nonPositiveInteger, 0 and down.
 */
public class NonPositiveIntegerDocument extends NumericDocument {

	public NonPositiveIntegerDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, null, "0");
	}
}
