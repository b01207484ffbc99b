package com.brirelin.swing.helpers;

/**
 * Input document for xs:byte, -128 to 127.
 */
public class ByteDocument extends NumericDocument {

	/** Numbers are read with collapsed whitespace. */
	public ByteDocument(boolean errorSound) {
		// Whole numbers only, with the bounds -128 and 127 passed as text.
		super(errorSound, (short) 2, INTEGER, "-128", "127");
	}
}
