package com.brirelin.swing.helpers;

/**
 * Input document for xs:integer, whole numbers of any size.
 */
public class IntegerDocument extends NumericDocument {

	public IntegerDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, null, null);
	}
}
