package com.brirelin.swing.helpers;

/**
 * Input document for xs:decimal, decimal numbers without exponent.
 */
public class DecimalDocument extends NumericDocument {

	public DecimalDocument(boolean errorSound, short whiteSpace) {
		// No bounds are passed here. The caller chooses the whitespace handling.
		super(errorSound, whiteSpace, DECIMAL, null, null);
	}
}
