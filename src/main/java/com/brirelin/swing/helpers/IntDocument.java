package com.brirelin.swing.helpers;

/**
 * Input document for xs:int, -2147483648 to 2147483647.
 */
public class IntDocument extends NumericDocument {

	public IntDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "-2147483648", "2147483647");
	}
}
