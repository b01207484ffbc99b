package com.brirelin.swing.helpers;

/**
 * Input document for xs:long, -9223372036854775808 to 9223372036854775807.
 */
public class LongDocument extends NumericDocument {

	public LongDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "-9223372036854775808", "9223372036854775807");
	}
}
