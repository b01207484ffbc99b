package com.brirelin.swing.helpers;

/**
 * Input document for xs:nonNegativeInteger, 0 and up.
 */
public class NonNegativeIntegerDocument extends NumericDocument {

	public NonNegativeIntegerDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "0", null);
	}
}
