package com.brirelin.swing.helpers;

/**
 * Input document for xs:unsignedLong, 0 to 18446744073709551615.
 */
public class UnsignedLongDocument extends NumericDocument {

	public UnsignedLongDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "0", "18446744073709551615");
	}
}
